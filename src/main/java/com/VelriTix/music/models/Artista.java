/*
 * Artist record with read-only fields and no constructor, so each field keeps its default unless
 * it is filled by reflection.
 */
package com.VelriTix.music.models;

public class Artista {
    private int id;
    private String name;
    private String image;
    private String bigImage;
    private int albums;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBigImage() {
        return bigImage;
    }

    public String getImage() {
        return image;
    }

    public int getAlbums() {
        return albums;
    }
}
