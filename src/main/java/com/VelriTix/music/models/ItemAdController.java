/*
 * Holds three plain int settings, popup, ptime and banner, each with an unchecked getter and
 * setter. Any value left unset reads as 0.
 */
package com.VelriTix.music.models;

public class ItemAdController {
    private int popup;
    private int ptime;
    private int banner;

    public int getPopup() {
        return popup;
    }

    public void setPopup(int popup) {
        this.popup = popup;
    }

    public int getPtime() {
        return ptime;
    }

    public void setPtime(int ptime) {
        this.ptime = ptime;
    }

    public int getBanner() {
        return banner;
    }

    public void setBanner(int banner) {
        this.banner = banner;
    }
}
