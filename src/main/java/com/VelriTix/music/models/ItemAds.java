/*
 * Read-only advert data: title, image, button text and URL, with no setters, so values come only
 * by reflection.
 */
package com.VelriTix.music.models;

public class ItemAds {
    private String title;
    private String image;
    private String button;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getButton() {
        return button;
    }

    public String getUrl() {
        return url;
    }
}
