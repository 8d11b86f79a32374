package com.iflytek.voiceads.ads;

import android.app.Activity;

import com.qq.e.ads.InterstitialAd;

/**
 * Loads an interstitial, which is shown as a popup as soon as it is received; appId, posId and
 * activity must be set before load().
 */
public class InterstitialManager {

    public String appId;
    public String posId;
    public Activity activity;
    InterstitialAd interstitialAd;
    InterstitialListener listener;

    public interface InterstitialListener {
        void onReceived();
        void onFailed();// insufficient ad fill rate, not receive ad
        void onBack();// click's back by user
        void onClicked();// notice user engagement
        void onExposure();// ad shown to user
    }

    public InterstitialManager(InterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing before the first load().
     */
    public void close() {
        if (interstitialAd != null) {
            interstitialAd.closePopupWindow();
        }
    }

    /**
     * Get mobile ad
     */
    public void load() {
        // Each call creates a new ad and replaces the previous reference, which close() then no
        // longer reaches.
        interstitialAd = new InterstitialAd(activity, appId, posId);
        interstitialAd.setAdListener(new InterstitialEventHandler(this));
        interstitialAd.loadAd();
    }
}
