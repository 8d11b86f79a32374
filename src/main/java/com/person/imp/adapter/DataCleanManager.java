package com.person.imp.adapter;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Empties the app's cache, shared preferences, files and external cache folders (the folders
 * themselves stay).
 */
public class DataCleanManager {

	public static void cleanInternalCache(Context context) {
		deleteContents(context.getCacheDir());
	}

	public static void cleanSharedPreference(Context context) {
		deleteContents(new File(context.getFilesDir().getParentFile() + "/shared_prefs"));
	}

	public static void cleanFiles(Context context) {
		deleteContents(context.getFilesDir());
	}

	public static void cleanExternalCache(Context context) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteContents(context.getExternalCacheDir());
		}
	}

	/**
	 * A missing or unreadable folder has nothing to delete.
	 */
	private static void deleteContents(File directory) {
		File[] files = directory == null ? null : directory.listFiles();
		if (files == null) {
			return;
		}
		for (File item : files) {
			if (item.isDirectory()) {
				deleteContents(item);
			}
			item.delete();
		}
	}
}
