package com.iflytek.voiceads.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.iflytek.voiceads.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * File cache of downloaded images, stored as "<name>.cache" under a cache directory and trimmed on
 * construction.
 */
public class BitmapCache{
	private Context context;
	private CacheConfig config;

	public BitmapCache(Context context, CacheConfig config){
		this.context = context;
		this.config = config;
		trimCache(getCachePath());
	}

	/**
	 * get available space of external storage(SDCard)
	 * @return space in MB
	 */
	private int getAvailableSpaceMb() {
		File root = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(root.getPath());
		// Computed in double so that blocks times block size cannot overflow int; for example
		// 2,000,000 blocks of 4096 bytes come to about 7812 MB.
		double sdAvailSize = (double) stat.getAvailableBlocks() * (double) stat.getBlockSize();
		return (int) (sdAvailSize / (1024.0 * 1024));
	}

	/**
	 * Compare files by the age of the file
	 * 
	 */
	private class AgeComparator implements Comparator<File> {

		/**
		 * Orders by lastModified ascending so that sorting puts the oldest files first; null sorts
		 * before non-null.
		 */
		public int compareByAge(File f1, File f2) {
			int ret;
			if (f1 != null) {
				if (f2 == null)
					ret = 1;
				else {
					if (f1.lastModified() > f2.lastModified())
						ret = 1;
					else if (f1.lastModified() == f2.lastModified())
						ret = 0;
					else {
						ret = -1;
					}
				}
			} else {
				ret = -1;
			}

			return ret;
		}

		@Override
		public int compare(File arg0, File arg1) {
			return this.compareByAge(arg0, arg1);
		}
	}

	/**
	 * get cache path
	 * directory/name
	 */
	private String getCachePath() {
		String dirname = config.getDirectory();
		dirname = TextUtils.isEmpty(dirname) ? config.getDefaultName(): dirname;
		// Falls back to internal storage when external is requested but unavailable or has no
		// cache directory.
		boolean useExternal = config.getCacheType() == CacheConfig.CacheType.EXTERNAL_CACHE && !TextUtils.isEmpty(getExternalCachePath());
		String cachePath = useExternal ? getExternalCachePath() + File.separator + dirname : getInternalCachePath() + File.separator + dirname;
		return cachePath;
	}

	/**
	 * get the path of external cache directory
	 */
	private String getExternalCachePath() {
		// Returns "" when mounted without a cache dir, but null when unmounted; both count as
		// empty for TextUtils.isEmpty.
		String cachePath = "";
		String storageStatus = Environment.getExternalStorageState();
		if (storageStatus.equals(Environment.MEDIA_MOUNTED)) {
			File sdcardfile = this.context.getExternalCacheDir();
			if (sdcardfile != null)
				cachePath = sdcardfile.getPath();
		} else {
			Logger.warn("Ad_Android_SDK", "get sdcard write permission failed!");
			return null;
		}
		return cachePath;
	}

	/**
	 * Calculate the size of the file cache and delete the oldest
	 * cache files when it is too large or storage is low
	 * @param cachePath
	 * 			is the path of the file cache
	 */
	private boolean trimCache(String cachePath) {
		boolean ret = false;
		File cacheFile = new File(cachePath);
		File[] files = cacheFile.listFiles();
		if (files == null || files.length == 0) {
			return ret;
		}

		String strExternalState = Environment.getExternalStorageState();
		if (strExternalState.equals(Environment.MEDIA_MOUNTED)) {

			// total size of the cache files
			int dirSize = 0;
			for (int i = 0; i < files.length; i++) {
				if(files[i].getName().contains(".cache")){
					dirSize += files[i].length();
				}
			}

			// Trims when the cached files exceed 10 MB or less than 10 MB of storage is free.
			if (dirSize > 1024 * 1024 * 10 || 10 > getAvailableSpaceMb()) {
				// Removes about 40% plus one; with 10 files that is (int)(4.0 + 1) = 5 entries,
				// oldest first.
				int removeCount = (int) ((0.4 * files.length) + 1);

				// oldest files first
				Arrays.sort(files, new AgeComparator());
				for (int i = 0; i < removeCount; i++) {
					if(i >= files.length){
							ret = true;
							break;
					}
					// Non-cache files use up removal slots but are never deleted.
					if(files[i].getName().contains(".cache")){
						files[i].delete();
					}
				}
			}

			if (getAvailableSpaceMb() > 10) {
				ret = true;
			}
		}
		return ret;
	}


	/**
	 * get the path of internal cache directory
	 */
	private String getInternalCachePath() {
		String cachePath = "";
		File cacheFile = this.context.getCacheDir();
		if (cacheFile != null && !TextUtils.isEmpty(cacheFile.getPath()))
			cachePath = cacheFile.getPath();
		return cachePath;
	}


	/**
	 * get the filename from url
	 * @param url
	 * 			is the url of image
	 */
	private String getFileName(String url) {
		// The last path segment becomes the file name, so "a/b/img.png" gives "img.png"; two URLs
		// ending in the same segment share one cache file.
		String[] filenames = url.split("/");
		return filenames[filenames.length - 1];
	}

	/**
     * get bitmap from specified directory
	 * @param s is url
	 */
	public Bitmap getBitmap(String s) {
		Bitmap bitmap;
		String cachePath;
		// Falls back to internal storage as getCachePath does, so lookups find what saveBitmap wrote.
		if(config.getCacheType() == CacheConfig.CacheType.EXTERNAL_CACHE && !TextUtils.isEmpty(getExternalCachePath()))
			cachePath = getExternalCachePath();
		else
			cachePath = getInternalCachePath();
		
		String dirname = config.getDirectory();
		dirname = TextUtils.isEmpty(dirname) ? config.getDefaultName() : dirname;
		String filename = config.getFileName();
		filename = TextUtils.isEmpty(filename) ? getFileName(config.getUrl()) : filename;
		String filepath = cachePath + File.separator + dirname + File.separator + filename +".cache";
		
		// Never true, because filepath always contains ".cache".
		if (TextUtils.isEmpty(filepath))
			return null;

		File file = new File(filepath);
		if (file.exists()) {
			bitmap = BitmapFactory.decodeFile(filepath);
			// An undecodable file is deleted so that the next load downloads it again.
			if (bitmap == null) {
				file.delete();
			} else {
				// Refreshes lastModified so that trimming treats the file as recently used.
				touch(filepath);
				return bitmap;
			}
		}
		return null;
	}

	/**
     * store bitmap to specified path
	 * @param bitmap
	 */
	public void saveBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		
		// Skips caching when less than 10 MB is free, matching the trim threshold.
		if (10 > getAvailableSpaceMb()) {
            Logger.error("Ad_Android_SDK", "Insufficient storage space, please free storage manually!");
			return;
		}
		
		String cachePath = getCachePath();
		
		String filename = config.getFileName();
		filename = TextUtils.isEmpty(filename) ? getFileName(config.getUrl()) : filename;
		filename += ".cache";

		File path = new File(cachePath);
		if (!path.exists()) {
			path.mkdirs();
		}
		File imageFile = new File(cachePath + File.separator + filename);
		try {
			imageFile.createNewFile();
			OutputStream fos = new FileOutputStream(imageFile);
			// The format is chosen by a substring of the URL; when the URL contains neither "png"
			// nor "jpg" (jpeg, webp, ...), the image is stored as PNG.
			if(config.getUrl().contains("png"))
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			else if(config.getUrl().contains("jpg"))
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			else
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			Logger.info("ImageFileCache", "FileNotFoundException");
		} catch (IOException e) {
			Logger.info("ImageFileCache", "IOException");
		}
	}

	/**
     * set last modified to current time
	 * @param filepath
	 */
	public void touch(String filepath) {
		File path = new File(filepath);
		path.setLastModified(System.currentTimeMillis());
	}
}
