/*
 * Playlist record keyed by a string id, with a name, canciones, an image and a withConn flag.
 * image has no setter, and the no-arg constructor leaves every field unset.
 */
package com.VelriTix.music.models;

import java.util.Comparator;

public class Playlist {
    private String id;
    private String name;
    private String canciones;
    private String image;
    private boolean withConn;

    /**
     * Uses String.compareTo, so the ordering is case-sensitive: "Zed" sorts before "apple" because
     * 'Z' is 90 and 'a' is 97. A null name throws NullPointerException.
     */
    public static final Comparator<Playlist> BY_NAME_ALPHABETICALLY = (a, b) -> a.getName().compareTo(b.getName());

    public Playlist() {
    }

    public Playlist(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCanciones() {
        return canciones;
    }

    public void setCanciones(String canciones) {
        this.canciones = canciones;
    }

    public String getImage() {
        return image;
    }

    public boolean isWithConn() {
        return withConn;
    }

    public void setWithConn(boolean withConn) {
        this.withConn = withConn;
    }
}
