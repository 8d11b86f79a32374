package com.bmob.db;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Records of unfinished transfers, kept in the preferences "bmob_transfer": for a download its
 * chunk size and the bytes written without a gap; for an upload the name given to the file at
 * that path, with the size and modification time the file had.
 */
public final class TransferDb {

	private final SharedPreferences prefs;

	private TransferDb(Context context) {
		prefs = context.getSharedPreferences("bmob_transfer", Context.MODE_PRIVATE);
	}

	public static TransferDb getInstance(Context context) {
		return new TransferDb(context.getApplicationContext());
	}

	/** 0 if none **/
	public int getDownloadedLength(String fileName) {
		return prefs.getInt("dl_len:" + fileName, 0);
	}

	/** 0 if none: the server chooses **/
	public int getBufferSize(String fileName) {
		return prefs.getInt("dl_bz:" + fileName, 0);
	}

	public void saveDownload(String fileName, int bufferSize, int length) {
		prefs.edit().putInt("dl_bz:" + fileName, bufferSize).putInt("dl_len:" + fileName, length).commit();
	}

	public void removeDownload(String fileName) {
		prefs.edit().remove("dl_bz:" + fileName).remove("dl_len:" + fileName).commit();
	}

	/** null if none, or if the file at the path is no longer the one recorded (the record is then dropped) **/
	public String getUploadFileName(String filePath) {
		String name = prefs.getString("up_name:" + filePath, null);
		if (name == null) {
			return null;
		}
		File file = new File(filePath);
		if (file.length() != prefs.getLong("up_size:" + filePath, -1)
				|| file.lastModified() != prefs.getLong("up_mtime:" + filePath, -1)) {
			removeUpload(filePath);
			return null;
		}
		return name;
	}

	public void saveUpload(String filePath, String fileName, long size, long modified) {
		prefs.edit().putString("up_name:" + filePath, fileName).putLong("up_size:" + filePath, size)
				.putLong("up_mtime:" + filePath, modified).commit();
	}

	public void removeUpload(String filePath) {
		prefs.edit().remove("up_name:" + filePath).remove("up_size:" + filePath).remove("up_mtime:" + filePath)
				.commit();
	}
}
