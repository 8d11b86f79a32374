/*
 * Checks what a new AdCache holds for an ad type and unit id: the cache key built from both, the
 * boot flag and default settings, and how initDefaults brings them back.
 */
package com.iflytek.voiceads.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.iflytek.voiceads.request.AdConstants.AdType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdCacheTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void defaultsKeyAndBootFlag() {
		AdCache cache = new AdCache(ctx, AdType.BANNER, "42");
		assertEquals("_cache_BANNER_42", cache.getSetting("_cache_"));
		assertEquals("42", cache.getAdUnitId());
		assertEquals("0", cache.getBootFlag());
		assertEquals("5000", cache.getSetting("show_time_fullscreen"));
		assertEquals(0, cache.getAdWidth());
		assertNull(cache.getSetting("unknown"));
		// Changes made here are undone by initDefaults: debug_mode goes back to true and the unit
		// id goes back to the constructor's 42, not the 7 set just before.
		cache.putSetting("debug_mode", "false");
		cache.setAdUnitId("7");
		cache.initDefaults();
		assertEquals("true", cache.getSetting("debug_mode"));
		assertEquals("42", cache.getAdUnitId());

		// Of the types tried, SPLASH alone gives boot flag 1; BANNER and a null type give 0, and a
		// null type still forms the key, as _cache_null_9.
		assertEquals("1", new AdCache(ctx, AdType.SPLASH, "1").getBootFlag());
		AdCache untyped = new AdCache(ctx, null, "9");
		assertEquals("0", untyped.getBootFlag());
		assertEquals("_cache_null_9", untyped.getSetting("_cache_"));
	}
}
