/*
 * Reports the SDK version string held in VERSION through getVersion.
 */
package com.iflytek.voiceads;

public class Version {

	private static final String VERSION = "1.0.0";

	public static String getVersion() {
		return VERSION;
	}
}
