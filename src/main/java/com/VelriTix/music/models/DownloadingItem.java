/*
 * Mutable progress record for one song download, written through setters and read back for
 * display. The percent text and the int progress are stored separately, so whoever updates one
 * must update the other. The status is free text, and alreadyDownloading is a plain flag that the
 * class never checks itself.
 */
package com.VelriTix.music.models;

public class DownloadingItem {
    private int id;
    private Song song;
    private String status;
    private String percent;
    private int progress;
    private boolean alreadyDownloading;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Song getSong() {
        return song;
    }

    public void setSong(Song song) {
        this.song = song;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isAlreadyDownloading() {
        return alreadyDownloading;
    }

    public void setAlreadyDownloading(boolean alreadyDownloading) {
        this.alreadyDownloading = alreadyDownloading;
    }
}
