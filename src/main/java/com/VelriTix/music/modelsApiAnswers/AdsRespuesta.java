/*
 * Gathers several models into one response object: ItemAds, ItemVersion, ItemBanner, two
 * ItemAdController instances under fb and am, an ItemAdsManager and an ItemShareApp. It only
 * stores and returns references. Any part never set is null, so callers must check each one before
 * use.
 */
package com.VelriTix.music.modelsApiAnswers;

import com.VelriTix.music.models.ItemAdController;
import com.VelriTix.music.models.ItemAds;
import com.VelriTix.music.models.ItemAdsManager;
import com.VelriTix.music.models.ItemBanner;
import com.VelriTix.music.models.ItemShareApp;
import com.VelriTix.music.models.ItemVersion;

public class AdsRespuesta {

    private ItemAds android;
    private ItemVersion config;
    private ItemBanner ad_index;
    /**
     * fb and am share the ItemAdController type, so both have their own popup, ptime and banner
     * values. These are separate from the prefixed fields inside ads.
     */
    private ItemAdController fb;
    private ItemAdController am;
    private ItemAdsManager ads;

    private ItemShareApp share;

    public ItemAds getAndroid() {
        return android;
    }

    public void setAndroid(ItemAds android) {
        this.android = android;
    }

    public ItemVersion getConfig() {
        return config;
    }

    public void setConfig(ItemVersion config) {
        this.config = config;
    }

    public ItemBanner getAd_index() {
        return ad_index;
    }

    public void setAd_index(ItemBanner ad_index) {
        this.ad_index = ad_index;
    }

    public ItemAdController getFb() {
        return fb;
    }

    public void setFb(ItemAdController fb) {
        this.fb = fb;
    }

    public ItemAdController getAm() {
        return am;
    }

    public void setAm(ItemAdController am) {
        this.am = am;
    }

    public ItemAdsManager getAds() {
        return ads;
    }

    public void setAds(ItemAdsManager ads) {
        this.ads = ads;
    }

    public ItemShareApp getShare() {
        return share;
    }

    public void setShare(ItemShareApp share) {
        this.share = share;
    }
}
