/*
 * Checks the popup ad manager under Robolectric: load shows a dialog, and the received, exposure,
 * click and back events reach the listener in that order. close dismisses only the latest dialog
 * and reports nothing, and a failed load shows no dialog and reports failure once. Each test
 * records events as strings in one list.
 */
package com.iflytek.voiceads.ads;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialManagerTest {
	private final List<String> events = new ArrayList<>();
	private InterstitialManager manager;

	@Before
	public void setUp() {
		manager = new InterstitialManager(new InterstitialManager.InterstitialListener() {
			public void onReceived() { events.add("received"); }
			public void onFailed() { events.add("failed"); }
			public void onBack() { events.add("back"); }
			public void onClicked() { events.add("clicked"); }
			public void onExposure() { events.add("exposure"); }
		});
		manager.appId = "app1";
		manager.posId = "pos1";
		manager.activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Loads, runs the main looper, and returns the latest dialog, which is null when no dialog has
	 * been shown.
	 */
	private static Dialog loaded(InterstitialManager m) {
		m.load();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void loadShowsPopupAndReportsEvents() {
		Dialog popup = loaded(manager);
		assertTrue(popup.isShowing());
		assertEquals(asList("received", "exposure"), events);
		((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0).performClick();
		popup.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(popup.isShowing());
		assertEquals(asList("received", "exposure", "clicked", "back"), events);
	}

	@Test
	public void closeDismissesLatestWithoutBack() {
		// close before any load does nothing; after two loads, two closes dismiss only the second
		// dialog, the first stays showing, and no back event is reported.
		manager.close();
		Dialog first = loaded(manager);
		Dialog second = loaded(manager);
		manager.close();
		manager.close();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(first.isShowing());
		assertFalse(second.isShowing());
		assertEquals(asList("received", "exposure", "received", "exposure"), events);
	}

	@Test
	public void failureReachesOnFailedAndPlainOnFailIsIgnored() {
		// An empty appId shows no dialog and reports failed once; calling onFail directly adds
		// nothing further.
		manager.appId = "";
		assertNull(loaded(manager));
		new InterstitialEventHandler(manager).onFail();
		assertEquals(asList("failed"), events);
	}
}
