package com.iflytek.voiceads;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iflytek.voiceads.config.AdConstants;

import java.io.IOException;
import java.util.concurrent.Callable;

import standin.AdServer;

/** Test support: one ad-server stand-in per JVM, and waiting for worker results. */
public class AdServers {
	private static AdServer server;

	/** Starts the stand-in once and points voiceads.server at it (before any ad class loads). */
	public static synchronized AdServer get() throws IOException {
		if (server == null) {
			server = AdServer.start(0);
		}
		System.setProperty("voiceads.server", server.getBaseUrl());
		// BEHAVIOR_URL is fixed when its class loads: load it now, while the property names the stand-in.
		assertTrue(AdConstants.BEHAVIOR_URL.startsWith(server.getBaseUrl()));
		return server;
	}

	/** Runs the main looper until done is true (10 s at most). */
	public static void idleUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(10);
		}
	}
}
