/*
 * Static helpers that return a device identifier, a fixed SDK version string, the current time in
 * milliseconds and a time-based file name. The identifier is ANDROID_ID when it is non-empty;
 * otherwise it is a UUID kept in private preferences.
 */
package com.bmob.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.Random;
import java.util.UUID;

public final class DeviceUtil {

	private static final Random random = new Random();

	/** ANDROID_ID, else an id made once and kept in the preferences **/
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null && id.length() > 0) {
			return id;
		}
		SharedPreferences prefs = context.getSharedPreferences("bmob_device", Context.MODE_PRIVATE);
		id = prefs.getString("device_id", null);
		// Only the first call that finds no stored id makes a UUID, so later calls return the same
		// value.
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("device_id", id).commit();
		}
		return id;
	}

	public static String getSdkVersion(boolean fileSdk) {
		// The argument is ignored and every call returns the same string.
		return "1.0.0";
	}

	public static long getTimestamp() {
		return System.currentTimeMillis();
	}

	/** the time in ms followed by three random digits **/
	public static String randomFileName() {
		// For example, a time of 1700000000000 and a draw of 42 gives 1700000000000042.
		return System.currentTimeMillis() + String.format("%03d", random.nextInt(1000));
	}
}
