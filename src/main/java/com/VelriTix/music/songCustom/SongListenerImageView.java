/*
 * Image view that loads a song's cover whenever a SongValueStore it is registered with publishes a
 * new Song. songInfo, an ordinal into Song.SONG_INFO, decides what it reacts to. Of all the
 * constants, only COVER makes it load anything, through Glide.
 */
package com.VelriTix.music.songCustom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.VelriTix.music.R;
import com.VelriTix.music.models.Song;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class SongListenerImageView extends AppCompatImageView implements SongValueStore.SongValueStoreListener {

    public Song.SONG_INFO songInfo;

    public SongListenerImageView(Context context) {
        super(context);
        setSongInfo(3);
    }

    public SongListenerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applySongInfo(context, attrs);
        // Runs after applySongInfo, so this fixed ordinal is the one songInfo keeps.
        setSongInfo(3);
    }

    public SongListenerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applySongInfo(context, attrs);
        setSongInfo(3);
    }

    private void applySongInfo(Context context, AttributeSet attrs) {
        // Reads index 65 of the ds styleable from the XML attributes, falling back to 0 when it is
        // not set.
        TypedArray songInfoAttribute = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ds,
                0, 0);

        int songInfoParamType;
        try {
            songInfoParamType = songInfoAttribute.getInteger(65, 0);
        } finally {
            // recycle sits in finally so the TypedArray is released even if reading throws.
            songInfoAttribute.recycle();
        }
        setSongInfo(songInfoParamType);
    }

    private void setSongInfo(int infoNumber) {

        // infoNumber is used as an ordinal: values()[n] picks the n-th constant, and any number
        // outside the enum's range throws ArrayIndexOutOfBoundsException.
        songInfo = Song.SONG_INFO.values()[infoNumber];

    }

    @Override
    public void onValueChanged(Song newValue) {

        //Setting the song cover
        if (songInfo == Song.SONG_INFO.COVER) {
            // newValue must not be null, since getBigImage is called on it directly. The
            // application context ties the load to the app rather than an activity.
            // DiskCacheStrategy.ALL caches source and transformed image, and the cross-fade blends
            // from the previous cover.
            Glide.with(getContext().getApplicationContext())
                    .load(newValue.getBigImage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(this);
        }

    }

}
