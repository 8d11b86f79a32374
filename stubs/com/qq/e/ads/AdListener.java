/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e.ads): banner events.
 */
package com.qq.e.ads;

public interface AdListener {

	void onBannerClosed();

	void onAdClicked();

	void onNoAd();

	void onNoAd(int error);

	void onAdReceiv();

	void onAdExposure();
}
