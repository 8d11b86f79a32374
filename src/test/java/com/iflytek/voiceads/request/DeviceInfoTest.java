/*
 * Exercises DeviceInfo's static helpers against Robolectric shadows. It covers the request JSON's
 * key order and values, the network and operator codes taken from the active network and SIM
 * operator, the app key from manifest metadata, the Wi-Fi SSID and the geo string. Each test sets
 * shadow state first and then reads the result, so the state of the system services decides each
 * case.
 */
package com.iflytek.voiceads.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.iflytek.voiceads.request.AdConstants.AdType;
import com.iflytek.voiceads.utils.NetworkUtilsTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void requestJsonHasDeviceKeysInOrder() {
		ReflectionHelpers.setStaticField(DeviceInfo.class, "userAgent", "");
		JSONObject json = DeviceInfo.buildRequestJson(ctx);
		List<String> keys = new ArrayList<>();
		for (Iterator<String> it = json.keys(); it.hasNext(); ) {
			keys.add(it.next());
		}
		// The JSON object keeps keys in insertion order, so this list fixes the exact order in
		// which buildRequestJson puts them.
		assertEquals(Arrays.asList("X-protocol-ver", "devicetype", "os", "osv", "openudid", "imei", "idfa", "mac",
				"aaid", "duid", "appname", "pkgname", "mkt", "mkt_sn", "mkt_cat", "mkt_tag", "operator", "net", "ua",
				"ip", "dvw", "dvh", "density", "orientation", "vendor", "model", "version", "lan", "brk", "geo",
				"ssid", "aggregated"), keys);
		// devicetype is -1 before any AdCache exists; the BANNER cache built below turns it into
		// 0, so an AdCache leaves state behind that DeviceInfo reads.
		assertEquals("-1", json.optString("devicetype"));
		assertEquals("1.0.0", json.optString("version"));
		assertEquals("en-US", json.optString("lan"));
		assertEquals(String.valueOf(ctx.getResources().getDisplayMetrics().widthPixels), json.optString("dvw"));
		assertEquals(String.valueOf(ctx.getResources().getDisplayMetrics().densityDpi), json.optString("density"));
		assertEquals("", json.optString("imei"));

		new AdCache(ctx, AdType.BANNER, "banner1");
		assertEquals("0", DeviceInfo.buildRequestJson(ctx).optString("devicetype"));
	}

	@Test
	public void deniedDeviceIdLeavesImeiEmptyAndFillsTheRest() {
		// With READ_PHONE_STATE denied, imei stays empty while the other fields, such as
		// aggregated as 12, are still filled.
		shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		JSONObject json = DeviceInfo.buildRequestJson(ctx);
		assertEquals("", json.opt("imei"));
		assertEquals("12", json.opt("aggregated"));
	}

	@Test
	public void networkAndOperatorCodes() {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Each row is the network type, the extra info and the expected code: Wi-Fi gives 2, cmwap
		// gives 4, ctnet gives 5 and internet gives 6, all on an LTE subtype.
		Object[][] nets = {{ConnectivityManager.TYPE_WIFI, "", "2"}, {ConnectivityManager.TYPE_MOBILE, "cmwap", "4"},
				{ConnectivityManager.TYPE_MOBILE, "ctnet", "5"}, {ConnectivityManager.TYPE_MOBILE, "internet", "6"}};
		for (Object[] n : nets) {
			shadowOf(cm).setActiveNetworkInfo(NetworkUtilsTest.network((Integer) n[0], TelephonyManager.NETWORK_TYPE_LTE, "LTE", (String) n[1]));
			assertEquals(n[2], DeviceInfo.getNetworkType(ctx));
		}
		// No active network gives 0, and so does a null context.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("0", DeviceInfo.getNetworkType(ctx));
		assertEquals("0", DeviceInfo.getNetworkType(null));

		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// Known operator codes map to carrier names; an unknown code comes back unchanged and an
		// empty one stays empty.
		String[][] ops = {{"46007", "CHINA MOBILE"}, {"46001", "China Unicom"}, {"46003", "China Telecom"},
				{"Other", "Other"}, {"", ""}};
		for (String[] o : ops) {
			shadowOf(tm).setNetworkOperator(o[0]);
			assertEquals(o[1], DeviceInfo.getOperator(ctx));
		}
	}

	@Test
	public void appKeySsidAndGeo() throws Exception {
		// Without IFLYTEK_APPKEY_AD metadata the key is empty.
		assertEquals("", DeviceInfo.getAppKey(ctx));
		Bundle meta = new Bundle();
		// The value has spaces at both ends and quote marks around and inside; getAppKey removes
		// all of them, giving abc.
		meta.putString("IFLYTEK_APPKEY_AD", " 'ab'c' ");
		shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).applicationInfo.metaData = meta;
		assertEquals("abc", DeviceInfo.getAppKey(ctx));

		// The SSID is set as raw UTF-8 bytes, and getSsid returns the bare name Home.
		WifiInfo wifi = new WifiInfo.Builder().setSsid("Home".getBytes("UTF-8")).build();
		shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		assertEquals("Home", DeviceInfo.getSsid(ctx));

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.90750000);
		fix.setLongitude(116.4074);
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(fix);
		// A simulated GPS fix is not enough on its own: without ACCESS_FINE_LOCATION among the
		// package's requested permissions, getLastLocation is null and getGeo is empty.
		assertNull(DeviceInfo.getLastLocation(ctx));
		assertEquals("", DeviceInfo.getGeo(ctx));
		shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).requestedPermissions =
				new String[] {"android.permission.ACCESS_FINE_LOCATION"};
		// Once the permission is declared, geo is longitude then latitude with trailing zeros
		// dropped, so 39.90750000 prints as 39.9075.
		assertEquals("116.4074,39.9075", DeviceInfo.getGeo(ctx));
		Locale locale = Locale.getDefault();
		// Under a German default locale the decimal separator is still a point, so the geo format
		// does not follow Locale.getDefault.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("116.4074,39.9075", DeviceInfo.getGeo(ctx));
		} finally {
			Locale.setDefault(locale);
		}
	}
}
