package com.iflytek.voiceads.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Permissions {

	/**
	 * True when the app's manifest requests the permission and it is granted.
	 */
	public static boolean hasPermission(Context context, String permission) {
		return context.getPackageManager().checkPermission(permission, context.getPackageName())
				== PackageManager.PERMISSION_GRANTED;
	}
}
