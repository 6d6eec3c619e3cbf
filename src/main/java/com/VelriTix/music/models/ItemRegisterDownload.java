/*
 * A single-string holder. downloads_app stays null until setDownloads_app is called.
 */
package com.VelriTix.music.models;

public class ItemRegisterDownload {
    private String downloads_app;

    public String getDownloads_app() {
        return downloads_app;
    }

    public void setDownloads_app(String downloads_app) {
        this.downloads_app = downloads_app;
    }
}
