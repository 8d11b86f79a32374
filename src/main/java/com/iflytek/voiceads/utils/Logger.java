/*
 * Thin static wrappers over android.util.Log. Most methods log under the tag the caller passes.
 * log always uses the SDK tag and ignores its context argument.
 */
package com.iflytek.voiceads.utils;

import android.content.Context;
import android.util.Log;

public class Logger {

	private static final String TAG = "Ad_Android_SDK";

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void error(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}

	/**
	 * Logs exactly as error(tag, msg, tr) does, but accepts only an Exception.
	 */
	public static void logException(String tag, String msg, Exception e) {
		Log.e(tag, msg, e);
	}

	/**
	 * Logs msg under the SDK tag at the given priority (Log.VERBOSE = 2 ... Log.ERROR = 6).
	 */
	public static void log(Context context, String msg, int level) {
		// Log.println takes the priority first, then the tag and the message.
		Log.println(level, TAG, msg);
	}
}
