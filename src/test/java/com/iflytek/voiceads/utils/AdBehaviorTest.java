/*
 * Drives AdBehavior against the server from AdServers and checks what reaches it. Labels set one
 * by one build a JSON object, and upload sends that object and then empties it; the server's
 * decoded copy must match what was sent. setEndLabel adds an end label and uploads only once a
 * request label has been set.
 */
package com.iflytek.voiceads.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.iflytek.voiceads.AdServers;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdBehaviorTest {
	private AdServer server;
	private AdBehavior behavior;

	@Before
	public void setUp() throws Exception {
		server = AdServers.get();
		behavior = new AdBehavior(RuntimeEnvironment.getApplication());
	}

	/**
	 * Waits until the server holds more reports than the count given, then returns the newest;
	 * callers take the count before acting so that the report returned is the one they caused.
	 */
	private JSONObject nextReport(int before) throws Exception {
		AdServers.idleUntil(() -> server.behaviours().size() > before);
		List<JSONObject> all = server.behaviours();
		return all.get(all.size() - 1);
	}

	@Test
	public void uploadSendsLabelsThatServerDecodes() throws Exception {
		int before = server.behaviours().size();
		behavior.setRequestLabel("main");
		behavior.setResponseLabel(0);
		behavior.setShowLabel(1);
		behavior.setExposureLabel(2);
		behavior.setClickLabel(3);
		behavior.setWebViewShowLabel(100, "http://example.invalid/ad");
		// Snapshot of the built object, taken before upload clears it, for comparison with what
		// the server decodes.
		String sent = behavior.behavior.toString();
		behavior.upload();
		assertEquals(0, behavior.behavior.length());
		JSONObject got = nextReport(before);
		assertEquals(sent, got.toString());
		assertEquals(100, got.getJSONObject("webviewshow").getInt("progress"));
		assertTrue(got.getJSONObject("request").getLong("ts") > 0);
	}

	@Test
	public void endLabelUploadsOnlyAfterRequestLabel() throws Exception {
		int before = server.behaviours().size();
		behavior.setClickLabel(1);
		behavior.setEndLabel(1, "s1", "banner1");
		// With no request label yet, the end label is not added and nothing is sent; the click
		// label stays pending.
		assertTrue(behavior.behavior.has("click"));
		assertFalse(behavior.behavior.has("end"));

		behavior.setRequestLabel("p");
		behavior.setEndLabel(2, "s2", "inter1");
		JSONObject end = nextReport(before).getJSONObject("end");
		assertEquals(2, end.getInt("type"));
		assertEquals("s2", end.getString("session_id"));
		assertEquals("inter1", end.getString("adunit_id"));
		// Exactly one report arrived, so the first setEndLabel call uploaded nothing.
		assertEquals(before + 1, server.behaviours().size());
		assertNull(Codec.compress(null));
	}
}
