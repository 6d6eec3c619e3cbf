/*
 * A Serializable album value object with no logic. It stores a single artist string and a list of
 * Artista2 entries, and the two are set independently.
 */
package com.VelriTix.music.models;

import java.io.Serializable;
import java.util.List;

public class Album implements Serializable {
    private int id;
    private String name;
    private String image;

    private String bigImage;

    private List<Artista2> artists;

    private String artist;


    public Album() {
    }

    /**
     * This constructor leaves image and the artist list null. Of the two pictures, only bigImage
     * is set.
     */
    public Album(int id, String name, String artist, String bigImage) {
        this.id = id;
        this.name = name;
        this.artist = artist;
        this.bigImage = bigImage;
    }

    /**
     * getArtists and setArtists work on the single artist string, while getArtist and setArtist
     * below work on the list.
     */
    public String getArtists() {
        return artist;
    }

    public void setArtists(String artist) {
        this.artist = artist;
    }

    public String getBigImage() {
        return bigImage;
    }

    public void setBigImage(String bigImage) {
        this.bigImage = bigImage;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<Artista2> getArtist() {
        return artists;
    }

    public void setArtist(List<Artista2> artists) {
        this.artists = artists;
    }
}
