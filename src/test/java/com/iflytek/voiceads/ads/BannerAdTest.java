/*
 * Checks the banner loader under Robolectric. load puts one centred ad view into the container,
 * and the ad's events reach the listener in order once the main looper runs. An empty posId
 * reports failure, a missing container produces no events, and addBannerView swaps the container's
 * children for the given view. Each test records events as strings in one list.
 */
package com.iflytek.voiceads.ads;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {
	/**
	 * Each listener callback appends its own name, so the order of events can be asserted as a
	 * list.
	 */
	private final List<String> events = new ArrayList<>();
	private Activity activity;
	private RelativeLayout container;
	private BannerAd banner;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		container = new RelativeLayout(activity);
		banner = new BannerAd(new BannerAd.BannerListener() {
			public void onReceived() { events.add("received"); }
			public void onClicked() { events.add("clicked"); }
			public void onExposure() { events.add("exposure"); }
			public void onFailed() { events.add("failed"); }
		});
		banner.appId = "app1";
		banner.posId = "pos1";
		banner.activity = activity;
		banner.container = container;
	}

	/**
	 * Events arrive only after posted main-looper work runs here.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loadShowsOneCentredAdAndReportsEvents() {
		// The existing child shows that load clears the container: exactly one child remains
		// afterwards.
		container.addView(new TextView(activity));
		banner.load();
		assertEquals(1, container.getChildCount());
		AdView ad = (AdView) container.getChildAt(0);
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) ad.getLayoutParams();
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, p.width);
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, p.height);
		// The rule slot for CENTER_IN_PARENT holds RelativeLayout.TRUE only when that rule is set.
		assertEquals(RelativeLayout.TRUE, p.getRules()[RelativeLayout.CENTER_IN_PARENT]);
		idle();
		assertEquals(asList("received", "exposure"), events);
		assertEquals("AD", ((TextView) ad.getChildAt(0)).getText().toString());
		ad.getChildAt(0).performClick();
		assertEquals(asList("received", "exposure", "clicked"), events);
	}

	@Test
	public void failureAndMissingContainer() {
		// With an empty posId only failed is reported, and the ad view is still added but stays
		// empty.
		banner.posId = "";
		banner.load();
		idle();
		assertEquals(asList("failed"), events);
		assertEquals(0, ((AdView) container.getChildAt(0)).getChildCount());

		events.clear();
		banner.posId = "pos1";
		// With no container, neither load nor addBannerView throws, and no event is reported.
		banner.container = null;
		banner.load();
		banner.addBannerView(new FrameLayout(activity));
		idle();
		assertTrue(events.isEmpty());
	}

	@Test
	public void addBannerViewReplacesChildren() {
		container.addView(new TextView(activity));
		FrameLayout own = new FrameLayout(activity);
		banner.addBannerView(own);
		assertEquals(1, container.getChildCount());
		assertEquals(own, container.getChildAt(0));
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) own.getLayoutParams()).getRules()[RelativeLayout.CENTER_IN_PARENT]);
	}

	@Test
	public void noAdWithoutCodeAndBannerClosedAreIgnored() {
		// Called directly, the no-ad and closed callbacks forward nothing to the banner's
		// listener.
		BannerAdListener l = new BannerAdListener(banner);
		l.onNoAd();
		l.onBannerClosed();
		assertTrue(events.isEmpty());
	}
}
