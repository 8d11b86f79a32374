package com.iflytek.voiceads;

/**
 * Events of an ad request, delivered on the main thread.
 */
public interface IFLYAdListener {

	void onAdReceive();

	void onAdFailed(AdError error);

	void onAdClick();

	void onAdClose();
}
