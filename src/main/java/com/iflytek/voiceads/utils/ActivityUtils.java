/*
 * Static helpers that inspect the running app and the device. They find the foreground activity by
 * reflection on framework internals, check whether the app's process is in the foreground, check
 * whether the keyguard is showing, and list the installed activities that can open web links. Each
 * helper works on its own, and the class keeps no fields, so no state carries over between calls.
 */
package com.iflytek.voiceads.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityUtils
{

	/**
	 * 获取顶层activity
	 */
	public static Activity getTopActivity() throws Exception {
		Activity activity = null;
		// Reads the private activity-record map of the activity-thread singleton by reflection; a
		// missing class, method or field reaches the caller as the declared Exception.
		Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
		Object activityThread = activityThreadClass.getMethod("currentActivityThread")
				.invoke(null);
		Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
		activitiesField.setAccessible(true);
		Map<?, ?> activities = (Map<?, ?>) activitiesField.get(activityThread);
		for (Object activityRecord : activities.values()) {
			Class<?> activityRecordClass = activityRecord.getClass();
			Field pausedField = activityRecordClass.getDeclaredField("paused");
			pausedField.setAccessible(true);
			// Returns the first record whose paused flag is false, so map order decides the pick
			// when several are unpaused; the result is null when the map is empty or every record
			// is paused.
			if (!pausedField.getBoolean(activityRecord)) {
				Field activityField = activityRecordClass.getDeclaredField("activity");
				activityField.setAccessible(true);
				activity = (Activity) activityField.get(activityRecord);
				break;
			}
		}

		return activity;
	}

	public static boolean isAppInBackground(Context context){
		String packageName = context.getPackageName();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
		if(runningAppProcesses != null){
			for (RunningAppProcessInfo appProcess : runningAppProcesses) {
				// Only the process named after the package counts; if none matches, or the list is
				// null, the app is reported as in the background.
				if(appProcess.processName.equals(packageName)){
					return appProcess.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return true;
	}

	// 判断屏幕是否已经锁屏
	public static boolean isScreenLocked(Context context) {
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return keyguardManager.inKeyguardRestrictedInputMode();
	}

	public static List<String> getBrowserPackageNames(Context context){
		List<String> nameList = new ArrayList<String>();
		// A bare http URI asks the package manager for handlers of plain web links, filtered to
		// default-category matches, so a package with two such activities appears twice in the
		// result.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		for(ResolveInfo ri : list){
			nameList.add(ri.activityInfo.packageName);
		}
		return nameList;
	}
	/**
	 * 获取手机上有的浏览器
	 */
	public static List<String> getBrowserActivityNames(Context context){
		List<String> nameList = new ArrayList<String>();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		for(ResolveInfo ri : list){
			nameList.add(ri.activityInfo.name);
		}
		return nameList;
	}

}
