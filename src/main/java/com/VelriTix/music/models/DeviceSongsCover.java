/*
 * Pairs an int cover id with a decoded Bitmap. With the empty constructor they start as 0 and
 * null.
 */
package com.VelriTix.music.models;

import android.graphics.Bitmap;

public class DeviceSongsCover {
    private int coverID;
    /**
     * Holds the Bitmap object itself, so the image stays in memory while this instance is
     * referenced.
     */
    private Bitmap cover;

    public DeviceSongsCover() {
    }

    public DeviceSongsCover(int coverID, Bitmap cover) {
        this.coverID = coverID;
        this.cover = cover;
    }

    public int getCoverID() {
        return coverID;
    }

    public void setCoverID(int coverID) {
        this.coverID = coverID;
    }

    public Bitmap getCover() {
        return cover;
    }

    public void setCover(Bitmap cover) {
        this.cover = cover;
    }
}
