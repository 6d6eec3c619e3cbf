/*
 * Text view that shows one field of a Song each time a SongValueStore it listens to publishes one.
 * songInfo picks the field. ID, NAME, SINGER_NAME and DATE are written as text, and COVER and LINK
 * clear it. Any other constant leaves the text untouched.
 */
package com.VelriTix.music.songCustom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.VelriTix.music.R;
import com.VelriTix.music.models.Song;

public class SongListenerTextView extends AppCompatTextView implements SongValueStore.SongValueStoreListener {

    public Song.SONG_INFO songInfo;

    public SongListenerTextView(Context context) {
        super(context);
        // Only this code-built constructor fixes songInfo to a constant ordinal.
        setSongInfo(0);
    }

    public SongListenerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // When inflated from XML, songInfo comes solely from the layout attribute, or ordinal 0 if
        // that attribute is absent.
        applySongInfo(context, attrs);
    }

    private void applySongInfo(Context context, AttributeSet attrs) {
        TypedArray songInfoAttribute = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ds,
                0, 0);

        int songInfoParamType;
        try {
            songInfoParamType = songInfoAttribute.getInteger(65, 0);
        } finally {
            songInfoAttribute.recycle();
        }
        // A value outside the SONG_INFO range makes setSongInfo throw, failing view inflation.
        setSongInfo(songInfoParamType);
    }

    private void setSongInfo(int infoNumber) {

        // values()[n] selects by declaration order, so reordering SONG_INFO changes what every
        // stored number means.
        songInfo = Song.SONG_INFO.values()[infoNumber];

    }

    @Override
    public void onValueChanged(Song newValue) {

        //Setting the ID
        if (songInfo == Song.SONG_INFO.ID) {
            setText(String.valueOf(newValue.getId()));
            //Setting the name
        } else if (songInfo == Song.SONG_INFO.NAME) {
            // String.valueOf turns a null name, singer or date into the text "null" rather than
            // throwing.
            setText(String.valueOf(newValue.getName()));
            //Setting the singer name
        } else if (songInfo == Song.SONG_INFO.SINGER_NAME) {
            setText(String.valueOf(newValue.getSingerName()));
            //This will not be used
        } else if (songInfo == Song.SONG_INFO.COVER) {
            // Clears whatever an earlier song left in the view.
            setText("");
            //This will not be used
        } else if (songInfo == Song.SONG_INFO.LINK) {
            setText("");
            //Setting the latest song release date
        } else if (songInfo == Song.SONG_INFO.DATE) {
            setText(String.valueOf(newValue.getDate()));
        }
    }
}
