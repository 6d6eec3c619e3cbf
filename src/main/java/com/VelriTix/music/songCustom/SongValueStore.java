/*
 * Holds one Song and pushes each new value to every registered listener, in registration order.
 */
package com.VelriTix.music.songCustom;

import com.VelriTix.music.models.Song;

import java.util.ArrayList;

public class SongValueStore {
    private ArrayList<SongValueStoreListener> songListeners = new ArrayList<>();
    private Song songValue;

    public interface SongValueStoreListener {
        void onValueChanged(Song newValue);
    }

    public SongValueStore(Song songValue) {
        this.songValue = songValue;
    }

    public void setListener(SongValueStoreListener listener) {
        // Listeners are only ever added; adding the same one twice makes it receive each value
        // twice.
        this.songListeners.add(listener);
    }

    public void setValue(Song val) {
        this.songValue = val;
        if (songListeners!=null){
            for (int i = 0; i < songListeners.size(); i++) {
                // Listeners run synchronously on the caller's thread, after the new value is
                // stored; a null value reaches them unchecked.
                songListeners.get(i).onValueChanged(this.songValue);
            }
        }
    }

    public Song getValue() {
        return this.songValue;
    }

}
