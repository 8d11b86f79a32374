/*
 * Relays banner SDK callbacks to the owning BannerAd's listener for click, receipt, exposure and
 * the error-code no-ad event; close and the no-argument no-ad do nothing.
 */
package com.iflytek.voiceads.ads;

import com.qq.e.ads.AdListener;

class BannerAdListener implements AdListener {
    final BannerAd bannerAd;

    BannerAdListener(BannerAd bannerAd) {
        this.bannerAd = bannerAd;
    }

    @Override
    public void onBannerClosed() {
    }

    @Override
    public void onAdClicked() {
        bannerAd.listener.onClicked();
    }

    @Override
    public void onNoAd() {
    }

    @Override
    public void onNoAd(int error) {
        // The error code is dropped, so the listener only learns that the fetch failed.
        bannerAd.listener.onFailed();
    }

    @Override
    public void onAdReceiv() {
        bannerAd.listener.onReceived();
    }

    @Override
    public void onAdExposure() {
        bannerAd.listener.onExposure();
    }
}
