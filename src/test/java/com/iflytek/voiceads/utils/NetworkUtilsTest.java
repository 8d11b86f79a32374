/*
 * Checks how NetworkUtils names the active connection and how Permissions reads the manifest. The
 * network builders make connected NetworkInfo objects with a chosen type, subtype and extra info;
 * DeviceInfoTest reuses network for its own cases.
 */
package com.iflytek.voiceads.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Public and static so that other tests can build the same NetworkInfo; setSubtype adds the
	 * subtype name, and setExtraInfo adds the extra info that the type mapping reads.
	 */
	public static NetworkInfo network(int type, int subtype, String subtypeName, String extra) {
		NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, true);
		ni.setSubtype(subtype, subtypeName);
		ni.setExtraInfo(extra);
		return ni;
	}

	private static NetworkInfo mobile(int subtype, String subtypeName, String extra) {
		return network(ConnectivityManager.TYPE_MOBILE, subtype, subtypeName, extra);
	}

	@Test
	public void networkTypeFromExtraInfoAndDetail() {
		NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, 0, "", null);
		assertEquals("wifi", NetworkUtils.getNetworkType(ctx, wifi));
		assertEquals("", NetworkUtils.getNetworkDetail(wifi));
		// Each pair is the extra info and the expected type on a UMTS link: names come out
		// lower-cased, and UNIWAP maps to 3gwap.
		String[][] cases = {{"UNIWAP", "3gwap"}, {"3gwap", "3gwap"}, {"cmwap", "cmwap"}, {"ctwap", "ctwap"},
				{"CTNET", "ctnet"}, {"cmnet", "cmnet"}, {"internet", "internet"}};
		for (String[] c : cases) {
			assertEquals(c[0], c[1], NetworkUtils.getNetworkType(ctx, mobile(TelephonyManager.NETWORK_TYPE_UMTS, "UMTS", c[0])));
		}
		// On LTE the extra info no longer decides: the type is 4g even with null extra info, and
		// the detail is the subtype name and number, LTE;13.
		NetworkInfo lte = mobile(TelephonyManager.NETWORK_TYPE_LTE, "LTE", "internet");
		assertEquals("4g", NetworkUtils.getNetworkType(ctx, lte));
		assertEquals("LTE;13", NetworkUtils.getNetworkDetail(lte));
		assertEquals("4g", NetworkUtils.getNetworkType(ctx, mobile(TelephonyManager.NETWORK_TYPE_LTE, "LTE", null)));
		assertEquals("", NetworkUtils.getNetworkType(ctx, null));
	}

	@Test
	public void availabilityNeedsManifestPermissionsAndActiveNetwork() {
		// Permissions answers from the manifest: INTERNET is declared and fine location is not.
		assertTrue(Permissions.hasPermission(ctx, "android.permission.INTERNET"));
		assertFalse(Permissions.hasPermission(ctx, "android.permission.ACCESS_FINE_LOCATION"));
		assertTrue(NetworkUtils.isNetworkAvailable(ctx));
		// With no active network, availability is false even though the permission is declared.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(NetworkUtils.isNetworkAvailable(ctx));
	}
}
