/*
 * Relays interstitial SDK callbacks to the owning InterstitialManager's listener, and on receipt
 * shows the ad as a popup at once; the no-argument onFail is ignored.
 */
package com.iflytek.voiceads.ads;

import com.qq.e.ads.InterstitialAdListener;

class InterstitialEventHandler implements InterstitialAdListener {
    final InterstitialManager owner;

    InterstitialEventHandler(InterstitialManager owner) {
        this.owner = owner;
    }

    @Override
    public void onAdReceive() {
        owner.listener.onReceived();
        // Uses the InterstitialAd stored by load(); the listener hears of receipt before the popup
        // opens.
        owner.interstitialAd.showAsPopupWindown();
    }

    @Override
    public void onExposure() {
        owner.listener.onExposure();
    }

    @Override
    public void onBack() {
        owner.listener.onBack();
    }

    @Override
    public void onFail() {
    }

    @Override
    public void onFail(int error) {
        owner.listener.onFailed();
    }

    @Override
    public void onClicked() {
        owner.listener.onClicked();
    }
}
