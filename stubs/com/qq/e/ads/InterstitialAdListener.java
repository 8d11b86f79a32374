/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e.ads): interstitial events.
 */
package com.qq.e.ads;

public interface InterstitialAdListener {

	void onAdReceive();

	void onExposure();

	void onBack();

	void onFail();

	void onFail(int error);

	void onClicked();
}
