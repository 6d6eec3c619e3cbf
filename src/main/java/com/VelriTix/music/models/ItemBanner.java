/*
 * Read-only banner holding an image string and a URL.
 */
package com.VelriTix.music.models;

public class ItemBanner {
    private String image;
    private String url;

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
