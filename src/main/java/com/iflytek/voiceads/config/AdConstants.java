package com.iflytek.voiceads.config;

import java.net.InetAddress;

/**
 * Server addresses. The base URL comes from the system property voiceads.server, read at run time;
 * without it the loopback address on port 8091 is used.
 */
public class AdConstants {

	/**
	 * Behaviour upload address, completed with the length of the uncompressed data. Set when the
	 * class loads, so it follows the property as it was then.
	 */
	public static String BEHAVIOR_URL = server() + "/behavior?len=";

	public static String server() {
		return System.getProperty("voiceads.server",
				"http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":8091");
	}
}
