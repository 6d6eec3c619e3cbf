/*
 * Keeps one process-wide holder for two AdMob interstitial ads and loads banners into views the
 * caller supplies. Each initialize method creates its ad, starts a load and sets a listener that
 * requests a new ad whenever one is closed, so the next call has an ad to show.
 */
package com.VelriTix.music.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class GoogleAds  {

    private static GoogleAds instance = null;

    private final String TAG = "GoogleAds";

    private InterstitialAd myGoogleInterstitialAd;
    private InterstitialAd myGoogleInterstitialAd_2;

    /**
     * Synchronized lazy creation, so concurrent first calls still share one instance.
     */
    public static synchronized GoogleAds getInstance(){
        if(instance == null){
            instance = new GoogleAds();
        }
        return instance;

    }

    public void initializeInterstitialAd(Context context){

        myGoogleInterstitialAd = new InterstitialAd(context);
        myGoogleInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        myGoogleInterstitialAd.loadAd(adRequest);

        //Set the adListener
        myGoogleInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                Log.e(TAG,  "The ad was closed and reloaded");
                AdRequest adRequest = new AdRequest.Builder().build();
                myGoogleInterstitialAd.loadAd(adRequest);
            }
        });
    }

    /**
     * initializeInterstitialAd must run first: until then the field is null and isLoaded throws a
     * NullPointerException. While a load is still in progress, nothing is shown and only the log
     * is written.
     */
    public void callInterstitialAd(){
        if (myGoogleInterstitialAd.isLoaded()) {
            myGoogleInterstitialAd.show();
        } else {
            Log.e(TAG, "Something went wrong with the AD...");
        }

    }

    /**
     * Same flow as the first interstitial, but with its own ad unit, field and listener, so the
     * two ads load and reload independently.
     */
    public void initializeInterstitialAd_2(Context context){

        myGoogleInterstitialAd_2 = new InterstitialAd(context);
        myGoogleInterstitialAd_2.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID_2");

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        myGoogleInterstitialAd_2.loadAd(adRequest);

        //Set the adListener
        myGoogleInterstitialAd_2.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                Log.e(TAG,  "The ad was closed and reloaded");
                AdRequest adRequest = new AdRequest.Builder().build();
                myGoogleInterstitialAd_2.loadAd(adRequest);
            }
        });
    }

    /**
     * Needs initializeInterstitialAd_2 to have run first, for the same reason as
     * callInterstitialAd.
     */
    public void callInterstitialAd_2(){
        if (myGoogleInterstitialAd_2.isLoaded()) {
            myGoogleInterstitialAd_2.show();
        } else {
            Log.e(TAG, "Something went wrong with the AD...");
        }

    }

    /**
     * Only requests an ad; the ad unit, size and placement of the view are set by the code that
     * built it.
     */
    public void callBannerAd(AdView adView){
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

}
