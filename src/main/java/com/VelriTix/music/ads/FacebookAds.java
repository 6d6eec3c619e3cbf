/*
 * Keeps one process-wide holder for two Audience Network interstitial ads and loads banners on
 * demand. Each initialize method builds its interstitial, attaches a listener that logs events and
 * reloads the ad after the user dismisses it, then starts the first load. The matching call method
 * shows the ad only if it has loaded, and does nothing if the ad was never initialized. callBanner
 * needs no setup: it adds a new 50-dp banner to the given layout and requests an ad for it.
 */
package com.VelriTix.music.ads;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class FacebookAds {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static FacebookAds instance = null;

    private final String TAG = "FacebookAds";

    /**
     * Each field stays null until its initialize method runs; calling that method again replaces
     * the ad and its listener.
     */
    private InterstitialAd myFacebookInterstitialAd;
    private InterstitialAd myFacebookInterstitialAd_2;

    /**
     * Synchronized so two threads calling at once cannot create two instances.
     */
    public static synchronized FacebookAds getInstance(){
        if(instance == null){
            instance = new FacebookAds();
        }
        return instance;

    }

    public void initializeFacebookInterstitialAd(Context context) {
        myFacebookInterstitialAd = new InterstitialAd(context, "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
        // Set a listener to get notified on changes or when the user interact with the ad.
        myFacebookInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback.
                myFacebookInterstitialAd.loadAd();
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.e(TAG, "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.e(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.e(TAG, "Interstitial ad impression logged!");
            }
        });

        myFacebookInterstitialAd.loadAd();

        // loadAd returns before loading ends and onAdLoaded reports when it finishes, so this log
        // only shows the state at the moment of the call.
        if (myFacebookInterstitialAd.isAdLoaded()) {
            Log.e(TAG, "Ad Loaded");
        } else {
            Log.e(TAG, "Ad Not Loaded");
        }

    }

    public void callInterstitialAd() {
        // Before initializeFacebookInterstitialAd has run, this call does nothing and logs
        // nothing.
        if(myFacebookInterstitialAd != null){
            if (myFacebookInterstitialAd.isAdLoaded()) {
                Log.e(TAG, "Ad Loaded");
                myFacebookInterstitialAd.show();
            } else {
                Log.e(TAG, "Ad Not Loaded");
                Log.e(TAG, "Something went wrong with the AD...");
            }

        }
    }

    public void initializeFacebookInterstitialAd_2(Context context) {
        // A second placement with the same flow, kept in its own field and listener so showing or
        // reloading one ad never touches the other.
        myFacebookInterstitialAd_2 = new InterstitialAd(context, "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID_2");
        // Set a listener to get notified on changes or when the user interact with the ad.
        myFacebookInterstitialAd_2.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback.
                myFacebookInterstitialAd_2.loadAd();
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.e(TAG, "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.e(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.e(TAG, "Interstitial ad impression logged!");
            }
        });

        myFacebookInterstitialAd_2.loadAd();

        if (myFacebookInterstitialAd_2.isAdLoaded()) {
            Log.e(TAG, "Ad Loaded");
        } else {
            Log.e(TAG, "Ad Not Loaded");
        }

    }

    public void callInterstitialAd_2() {
        // Before initializeFacebookInterstitialAd_2 has run, this call does nothing.
        if(myFacebookInterstitialAd_2 != null){
            if (myFacebookInterstitialAd_2.isAdLoaded()) {
                Log.e(TAG, "Ad Loaded");
                myFacebookInterstitialAd_2.show();
            } else {
                Log.e(TAG, "Ad Not Loaded");
                Log.e(TAG, "Something went wrong with the AD...");
            }

        }
    }

    /**
     * Every call creates and adds another AdView, so calling twice on the same layout shows two
     * banners.
     */
    public void callBanner(Context context, LinearLayout linearLayout) {

        // Instantiate an AdView object.
        AdView adView = new AdView(context, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

        // Add the ad view to your activity layout
        linearLayout.addView(adView);

        // Request an ad
        adView.loadAd();

    }

}
