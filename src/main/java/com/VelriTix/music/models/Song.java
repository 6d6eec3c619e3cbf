/*
 * Mutable song record holding a string id, names, an image, a link, a source and date strings, and
 * a local flag; DownloadingItem wraps one per download. date and artists have no setters, so they
 * stay null unless filled by reflection.
 */
package com.VelriTix.music.models;

import java.util.List;

public class Song {
    private String id;
    private String name;
    private String singerName;
    private String bigImage;
    private String link;
    private String date;
    private List<Artista2> artists;
    private String songFrom;
    private String downloadDate;
    private String modificationDate;
    private boolean local;

    /**
     * One constant per song attribute, seven in all, from ID through ARTIST_LIST; the enum holds
     * no data of its own.
     */
    public enum SONG_INFO {ID, NAME, SINGER_NAME, COVER, LINK, DATE, ARTIST_LIST}

    public Song() {
    }

    /**
     * Takes singerName before name, the reverse of the field order, so swapped arguments still
     * compile. For example, new Song("1", "Singer", "Title", ...) gives getName() "Title". The
     * date, artists, downloadDate, modificationDate and local fields stay unset.
     */
    public Song(String id, String singerName, String name, String link, String bigImage, String songFrom) {
        this.id = id;
        this.singerName = singerName;
        this.name = name;
        this.link = link;
        this.bigImage = bigImage;
        this.songFrom = songFrom;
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

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getBigImage() {
        return bigImage;
    }

    public void setBigImage(String bigImage) {
        this.bigImage = bigImage;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDate() {
        return date;
    }

    /**
     * Returns the stored list itself, so a caller's edits change this song's artists; it is null
     * when no list was filled in.
     */
    public List<Artista2> getArtist() {
        return artists;
    }

    public String getSongFrom() {
        return songFrom;
    }

    public void setSongFrom(String songFrom) {
        this.songFrom = songFrom;
    }

    public String getDownloadDate() {
        return downloadDate;
    }

    public void setDownloadDate(String downloadDate) {
        this.downloadDate = downloadDate;
    }

    public String getModificationDate() {
        return modificationDate;
    }

    public void setModificationDate(String modificationDate) {
        this.modificationDate = modificationDate;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }
}
