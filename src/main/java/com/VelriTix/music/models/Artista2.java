/*
 * Serializable artist record that differs from Artista by calling its name title. Song keeps a
 * list of these, and its fields have no setters.
 */
package com.VelriTix.music.models;

import java.io.Serializable;

public class Artista2 implements Serializable {
    private int id;
    private String title;
    private String image;
    private String bigImage;
    private int albums;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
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
