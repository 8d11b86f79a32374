/*
 * Reports how much space the file service's download cache uses, as a number plus a unit. Each
 * getter walks the DownloadSession cache directory recursively on its own, and unitOf picks the
 * largest unit that keeps the value at 1 or more, up to GB.
 */
package com.bmob;

import android.content.Context;

import com.bmob.btp.session.DownloadSession;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Size of the file service's download cache.
 */
public final class BmobPro {

	private static final String[] UNITS = { "B", "KB", "MB", "GB" };

	private final Context context;

	private BmobPro(Context context) {
		this.context = context;
	}

	public static BmobPro getInstance(Context context) {
		// Only the application context is kept, so an Activity passed in is not held.
		return new BmobPro(context.getApplicationContext());
	}

	/** the size in the unit of getCacheFormatSize(), two decimals **/
	public double getCacheFileSize() {
		double size = sizeOf(cacheDir());
		int unit = unitOf(size);
		// Example: 1,572,864 bytes gives unit 2, and dividing by 1024 squared gives 1.5, so the
		// result is 1.5 in MB.
		return new BigDecimal(size / Math.pow(1024, unit)).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/** "B", "KB", "MB" or "GB" **/
	public String getCacheFormatSize() {
		return UNITS[unitOf(sizeOf(cacheDir()))];
	}

	private File cacheDir() {
		return DownloadSession.getInstance(context).getCacheDir();
	}

	private static int unitOf(double size) {
		int unit = 0;
		// The loop stops at GB, so sizes beyond it are still expressed in GB, as values above
		// 1024.
		while (size >= 1024 && unit < UNITS.length - 1) {
			size /= 1024;
			unit++;
		}
		return unit;
	}

	private static long sizeOf(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}
}
