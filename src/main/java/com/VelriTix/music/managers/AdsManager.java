/*
 * Routes each ad request to the Facebook network, the Google network or both, using the on/off
 * flags of the config object at MainHelper.getInstance().adsManager. A network is used only when
 * its global flag and the flag for that kind of ad both equal 1. Interstitials come in two
 * independent pairs, general and downloads. In each pair the initialize method prepares the ad and
 * the call method shows it later. Every method does nothing while the config is null and prints
 * any exception instead of throwing it.
 */
package com.VelriTix.music.managers;

import android.content.Context;
import android.os.Handler;
import android.widget.LinearLayout;

import com.VelriTix.music.ads.FacebookAds;
import com.VelriTix.music.ads.GoogleAds;
import com.VelriTix.music.singletons.MainHelper;
import com.google.android.gms.ads.AdView;

public class AdsManager {

    /**
     * Created lazily by getInstance. It holds no other state, because every setting is read fresh
     * from MainHelper on each call.
     */
    private static AdsManager instance;

    public static synchronized AdsManager getInstance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    /**
     * Only loads the ads, it does not show them. For example, with getFb()==1 and getFb_popup()==1
     * but getAm_popup()==0, only the Facebook interstitial is prepared.
     */
    public void initializeInterestialAd(Context context) {
        try {
            if (MainHelper.getInstance().adsManager != null) {
                if (MainHelper.getInstance().adsManager.getFb() == 1 && MainHelper.getInstance().adsManager.getFb_popup() == 1) {
                    FacebookAds.getInstance().initializeFacebookInterstitialAd(context);
                }
                if (MainHelper.getInstance().adsManager.getAm() == 1 && MainHelper.getInstance().adsManager.getAm_popup() == 1) {
                    GoogleAds.getInstance().initializeInterstitialAd(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void callInterestialAd() {
        try {
            if (MainHelper.getInstance().adsManager != null) {
                if (MainHelper.getInstance().adsManager.getFb() == 1 && MainHelper.getInstance().adsManager.getFb_popup() == 1) {
                    // new Handler() binds to the calling thread's Looper, so this must be called
                    // from a thread that has one. On a thread without a Looper it throws, the
                    // catch swallows the error and no ad is shown. The ad is shown after
                    // getFb_ptime() milliseconds.
                    new Handler().postDelayed(() -> FacebookAds.getInstance().callInterstitialAd(), MainHelper.getInstance().adsManager.getFb_ptime());
                }
                // Checked independently of the Facebook branch, so with both networks enabled two
                // interstitials are scheduled, each with its own delay.
                if (MainHelper.getInstance().adsManager.getAm() == 1 && MainHelper.getInstance().adsManager.getAm_popup() == 1) {
                    new Handler().postDelayed(() -> GoogleAds.getInstance().callInterstitialAd(), MainHelper.getInstance().adsManager.getAm_ptime());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the separate _2 interstitial slots and the download-specific flags, so download ads are
     * prepared independently of the general ones.
     */
    public void initializeInterestialAdDownloads(Context context) {
        try {
            if (MainHelper.getInstance().adsManager != null) {
                if (MainHelper.getInstance().adsManager.getFb() == 1 && MainHelper.getInstance().adsManager.getFb_popup_download() == 1) {
                    FacebookAds.getInstance().initializeFacebookInterstitialAd_2(context);
                }
                if (MainHelper.getInstance().adsManager.getAm() == 1 && MainHelper.getInstance().adsManager.getAm_popup_download() == 1) {
                    GoogleAds.getInstance().initializeInterstitialAd_2(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void callInterestialAdDownloads() {
        try {
            if (MainHelper.getInstance().adsManager != null) {
                if (MainHelper.getInstance().adsManager.getFb() == 1 && MainHelper.getInstance().adsManager.getFb_popup_download() == 1) {
                    // Waits the download-specific delay, getFb_popup_download_time() milliseconds,
                    // instead of the general popup time.
                    new Handler().postDelayed(() -> FacebookAds.getInstance().callInterstitialAd_2(), MainHelper.getInstance().adsManager.getFb_popup_download_time());
                }
                if (MainHelper.getInstance().adsManager.getAm() == 1 && MainHelper.getInstance().adsManager.getAm_popup_download() == 1) {
                    new Handler().postDelayed(() -> GoogleAds.getInstance().callInterstitialAd_2(), MainHelper.getInstance().adsManager.getAm_popup_download_time());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Facebook banner goes into layout, while the Google banner loads into adView. Callers
     * pass both because either network, both or neither may be enabled.
     */
    public void callBannerAd(Context context, LinearLayout layout, AdView adView) {
        try {
            if (MainHelper.getInstance().adsManager != null) {
                if (MainHelper.getInstance().adsManager.getFb() == 1 && MainHelper.getInstance().adsManager.getFb_banner() == 1) {
                    FacebookAds.getInstance().callBanner(context, layout);
                }
                if (MainHelper.getInstance().adsManager.getAm() == 1 && MainHelper.getInstance().adsManager.getAm_banner() == 1) {
                    GoogleAds.getInstance().callBannerAd(adView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
