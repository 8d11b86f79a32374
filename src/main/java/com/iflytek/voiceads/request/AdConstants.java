/*
 * Names the four kinds of ad that an AdTask can be created for.
 */
package com.iflytek.voiceads.request;

public class AdConstants {

	public enum AdType {
		BANNER, INTERSTITIAL, FULLSCREEN, SPLASH
	}
}
