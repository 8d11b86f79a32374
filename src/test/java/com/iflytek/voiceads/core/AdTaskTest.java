/*
 * Runs ad requests against the local ad server from AdServers and records what reaches the
 * listener. Each test waits on the main looper until enough results arrive, because requests
 * complete on a worker. The tests check the fields sent, the parsed response, repeat runs through
 * execute and through a delayed handler message, and the error codes for bad replies. The last
 * test points the server property at a local HttpServer and then at a closed port, and restores
 * the shared server afterwards.
 */
package com.iflytek.voiceads.core;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.iflytek.voiceads.AdError;
import com.iflytek.voiceads.AdServers;
import com.iflytek.voiceads.IFLYAdListener;
import com.iflytek.voiceads.request.AdConstants.AdType;
import com.iflytek.voiceads.request.AdResponse;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdTaskTest {
	/**
	 * Holds callback names as strings and error codes as integers, so one list records both kinds
	 * of result.
	 */
	private final List<Object> results = new ArrayList<>();
	private final IFLYAdListener listener = new IFLYAdListener() {
		public void onAdReceive() { results.add("receive"); }
		public void onAdFailed(AdError error) { results.add(error.getErrorCode()); }
		public void onAdClick() { results.add("click"); }
		public void onAdClose() { results.add("close"); }
	};
	private final Context ctx = RuntimeEnvironment.getApplication();
	private AdServer server;

	@Before
	public void setUp() throws Exception {
		server = AdServers.get();
	}

	/**
	 * The count is cumulative over the whole test, not per call.
	 */
	private void runUntil(int count) throws Exception {
		AdServers.idleUntil(() -> results.size() >= count);
	}

	@Test
	public void bannerRequestReachesServerAndListener() throws Exception {
		AdTask task = new AdTask(ctx, AdType.BANNER, "banner1", listener);
		task.execute();
		runUntil(1);
		assertEquals(asList("receive"), results);
		AdResponse r = task.getResponse();
		assertEquals(0, r.returnCode);
		assertEquals(server.getBaseUrl() + "/img/banner1.png", r.material);
		assertTrue(r.sessionId.startsWith("s"));
		List<JSONObject> requests = server.requests();
		JSONObject sent = requests.get(requests.size() - 1);
		assertEquals("banner1", sent.getString("adunitid"));
		// The request carries an empty appid, isboot 0 for a banner, width 0 and protocol version
		// 2.0.
		assertEquals("", sent.getString("appid"));
		assertEquals("0", sent.getString("isboot"));
		assertEquals(0, sent.getInt("adw"));
		assertEquals("2.0", sent.getString("X-protocol-ver"));
	}

	@Test
	public void unknownUnitFailsWithServerCode() throws Exception {
		new AdTask(ctx, AdType.SPLASH, "none", listener).execute();
		runUntil(1);
		// An unknown unit makes the listener receive the server's no-ad code, and a splash request
		// is sent with isboot 1.
		assertEquals(asList(AdServer.RC_NO_AD), results);
		assertEquals("1", server.requests().get(server.requests().size() - 1).getString("isboot"));
	}

	@Test
	public void reRunsOnExecuteAndDelayedMessage() throws Exception {
		AdTask task = new AdTask(ctx, AdType.INTERSTITIAL, "inter1", listener);
		task.execute();
		runUntil(1);
		String first = task.getResponse().sessionId;
		assertTrue(task.getResponse().markup.startsWith("<html>"));
		// Message 4 is posted with a 3000 ms delay; advancing the looper 3 s fires it and starts a
		// second request, and each run gets a new sessionId.
		task.getHandler().postMessageDelayed(4, 3000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		runUntil(2);
		String second = task.getResponse().sessionId;
		task.execute();
		runUntil(3);
		assertEquals(asList("receive", "receive", "receive"), results);
		assertTrue(!first.equals(second) && !second.equals(task.getResponse().sessionId));
	}

	@Test
	public void badOrMissingRepliesFail() throws Exception {
		// Slot 0 is the HTTP status and slot 1 the body, read by the handler at request time, so
		// each case can change them without restarting the server.
		final String[] reply = new String[2];
		HttpServer fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		fake.createContext("/ad", ex -> {
			byte[] body = reply[1].getBytes("UTF-8");
			// A length of -1 tells HttpExchange that the response has no body.
			ex.sendResponseHeaders(Integer.parseInt(reply[0]), body.length == 0 ? -1 : body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		});
		fake.start();
		// Binding and then closing a socket gives a port with nothing listening, used for the
		// connection-failure case.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int closedPort = closed.getLocalPort();
		closed.close();
		// Worked mapping from the final assert: a non-JSON body and the base64 material case give
		// 70500, while status 500, an empty 200 body and the refused connection each give 70400.
		String[][] cases = {
				{"200", "not json"}, {"200", "{\"rc\":0,\"ma\":\"Y\",\"ma_enc\":\"base64\"}"},
				{"500", "{\"rc\":0}"}, {"200", ""}};
		try {
			AdTask task = new AdTask(ctx, AdType.BANNER, "banner1", listener);
			String fakeUrl = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + fake.getAddress().getPort();
			for (String[] c : cases) {
				reply[0] = c[0];
				reply[1] = c[1];
				System.setProperty("voiceads.server", fakeUrl);
				task.execute();
				// Waits for exactly one more result per case.
				runUntil(results.size() + 1);
			}
			System.setProperty("voiceads.server", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + closedPort);
			task.execute();
			runUntil(cases.length + 1);
		} finally {
			fake.stop(0);
			// Runs in finally so that, even when a case fails, the server property points back at
			// the shared server for later tests.
			AdServers.get();
		}
		assertEquals(asList(70500, 70500, 70400, 70400, 70400), results);
	}
}
