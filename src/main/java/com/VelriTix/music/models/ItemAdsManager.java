/*
 * A flat holder of int settings, read and written only through plain getters and setters, with no
 * validation or derived values. Every field reads 0 until set. Most fields come in fb and am
 * groups that mirror each other by suffix: the bare name, banner, popup, ptime, popup_download and
 * popup_download_time. frecuency is the only field with neither prefix.
 */
package com.VelriTix.music.models;

public class ItemAdsManager {
    private int fb;
    private int fb_banner;
    private int fb_popup;
    private int am;
    private int am_banner;
    private int am_popup;
    private int fb_ptime;
    private int am_ptime;
    /**
     * The download popup settings form a second popup and time pair under each prefix, stored
     * apart from fb_popup and fb_ptime.
     */
    private int fb_popup_download;
    private int fb_popup_download_time;
    private int am_popup_download;
    private int am_popup_download_time;
    /**
     * The getter and setter use this same spelling, so any caller or name-based mapping must match
     * "frecuency" exactly.
     */
    private int frecuency;

    public int getFb() {
        return fb;
    }

    public void setFb(int fb) {
        this.fb = fb;
    }

    public int getFb_banner() {
        return fb_banner;
    }

    public void setFb_banner(int fb_banner) {
        this.fb_banner = fb_banner;
    }

    public int getFb_popup() {
        return fb_popup;
    }

    public void setFb_popup(int fb_popup) {
        this.fb_popup = fb_popup;
    }

    public int getAm() {
        return am;
    }

    public void setAm(int am) {
        this.am = am;
    }

    public int getAm_banner() {
        return am_banner;
    }

    public void setAm_banner(int am_banner) {
        this.am_banner = am_banner;
    }

    public int getAm_popup() {
        return am_popup;
    }

    public void setAm_popup(int am_popup) {
        this.am_popup = am_popup;
    }

    public int getFb_ptime() {
        return fb_ptime;
    }

    public void setFb_ptime(int fb_ptime) {
        this.fb_ptime = fb_ptime;
    }

    public int getAm_ptime() {
        return am_ptime;
    }

    public void setAm_ptime(int am_ptime) {
        this.am_ptime = am_ptime;
    }

    public int getFb_popup_download() {
        return fb_popup_download;
    }

    public void setFb_popup_download(int fb_popup_download) {
        this.fb_popup_download = fb_popup_download;
    }

    public int getFb_popup_download_time() {
        return fb_popup_download_time;
    }

    public void setFb_popup_download_time(int fb_popup_download_time) {
        this.fb_popup_download_time = fb_popup_download_time;
    }

    public int getAm_popup_download() {
        return am_popup_download;
    }

    public void setAm_popup_download(int am_popup_download) {
        this.am_popup_download = am_popup_download;
    }

    public int getAm_popup_download_time() {
        return am_popup_download_time;
    }

    public void setAm_popup_download_time(int am_popup_download_time) {
        this.am_popup_download_time = am_popup_download_time;
    }

    public int getFrecuency() {
        return frecuency;
    }

    public void setFrecuency(int frecuency) {
        this.frecuency = frecuency;
    }
}
