/*
 * RecyclerView that passes the artist list of each new Song published by a SongValueStore to its
 * attached ListArtistsOfSongAdapter. songInfo selects the Song.SONG_INFO constant it reacts to,
 * and only ARTIST_LIST changes anything.
 */
package com.VelriTix.music.songCustom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.VelriTix.music.R;
import com.VelriTix.music.adapters.ListArtistsOfSongAdapter;
import com.VelriTix.music.models.Artista2;
import com.VelriTix.music.models.Song;

import java.util.ArrayList;

public class SongListenerRecyclerView extends RecyclerView implements SongValueStore.SongValueStoreListener {

    public Song.SONG_INFO songInfo;

    public SongListenerRecyclerView(Context context) {
        super(context);
        setSongInfo(6);
    }

    public SongListenerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applySongInfo(context, attrs);
        // As in the other constructors, this fixed ordinal overwrites the value applySongInfo just
        // read from XML.
        setSongInfo(6);
    }

    public SongListenerRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applySongInfo(context, attrs);
        setSongInfo(6);
    }

    private void applySongInfo(Context context, AttributeSet attrs) {
        TypedArray songInfoAttribute = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ds,
                0, 0);

        int songInfoParamType;
        try {
            // Returns 0 when the attribute at index 65 is absent from the layout.
            songInfoParamType = songInfoAttribute.getInteger(65, 0);
        } finally {
            songInfoAttribute.recycle();
        }
        setSongInfo(songInfoParamType);
    }

    private void setSongInfo(int infoNumber) {

        // An ordinal beyond the number of SONG_INFO constants throws
        // ArrayIndexOutOfBoundsException.
        songInfo = Song.SONG_INFO.values()[infoNumber];

    }

    @Override
    public void onValueChanged(Song newValue) {

        //Setting the artist list to access to their album and track
        if (songInfo == Song.SONG_INFO.ARTIST_LIST) {
            // Without an adapter the update is dropped, not queued, so the list stays empty until
            // a later song is published. The adapter must be a ListArtistsOfSongAdapter and
            // getArtist must return an ArrayList, otherwise the casts throw ClassCastException.
            if (getAdapter() != null) {
                ((ListArtistsOfSongAdapter) getAdapter()).addArtistList((ArrayList<Artista2>) newValue.getArtist());
            }

        }

    }

}
