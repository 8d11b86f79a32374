/*
 * checkUpdateInfo queries Bmob for AppVersion rows and showNoticeDialog asks the user.
 * showDownloadDialog then starts a worker thread for downloadApk, and installApk runs on the main
 * thread once the file is complete. The worker and the main thread share mProgressDialog and
 * downloadCancelled, and all dialog and Toast calls go through mHandler on the main looper.
 */
package com.person.imp.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.update.AppVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Looks up the newest AppVersion above the installed versionCode, offers it, downloads its apk
 * with a progress bar to <external storage>/ciyi/update.apk and hands that file to the installer.
 */
public class UpdateManager {
	private Context mContext;
	private ProgressDialog mProgressDialog;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set by the progress dialog's cancel button; the download stops at the next block.
	 */
	private volatile boolean downloadCancelled = false;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void checkUpdateInfo() {
		// If the package lookup fails, the code stays 0, so every stored version counts as newer.
		int versionCode = 0;
		try {
			versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		BmobQuery<AppVersion> query = new BmobQuery<AppVersion>();
		// Only versions above the installed one are requested, newest first, and only the first
		// result's file URL is offered.
		query.addWhereGreaterThan("version_i", versionCode);
		query.order("-createdAt");
		query.findObjects(mContext, new FindListener<AppVersion>() {
			@Override
			public void onSuccess(List<AppVersion> object) {
				if (object.size() == 0) {
					Toast.makeText(mContext, "当前已为最新版本", Toast.LENGTH_SHORT).show();
				} else {
					showNoticeDialog(object.get(0).getPath().getUrl());
				}
			}

			@Override
			public void onError(int code, String msg) {
				Toast.makeText(mContext, "检查更新失败" + msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void showNoticeDialog(final String apkUrl) {
		new AlertDialog.Builder(mContext)
				.setTitle("软件版本更新")
				.setMessage("有新版本可以下载，是否现在下载？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showDownloadDialog(apkUrl);
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	private void showDownloadDialog(final String apkUrl) {
		downloadCancelled = false;
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setTitle("正在下载新版本");
		// Not cancelable, so the back key leaves the dialog up; during a download the Cancel
		// button is the only way out.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				downloadCancelled = true;
			}
		});
		mProgressDialog.show();
		new Thread(new Runnable() {
			public void run() {
				downloadApk(apkUrl);
			}
		}).start();
	}

	/**
	 * Runs on a worker thread; progress and the end are posted to the main thread.
	 */
	private void downloadApk(String apkUrl) {
		File dir = new File(Environment.getExternalStorageDirectory() + "/ciyi");
		dir.mkdirs();
		final File apkFile = new File(dir, "update.apk");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			conn.connect();
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(apkFile);
			byte[] buf = new byte[4096];
			int count = 0;
			int read;
			while (!downloadCancelled && (read = is.read(buf)) != -1) {
				fos.write(buf, 0, read);
				count += read;
				// The long multiply keeps large files from overflowing int: 5,000,000 of
				// 20,000,000 bytes gives 25. An unknown length of -1 leaves the bar at 0.
				final int progress = length > 0 ? (int) (count * 100L / length) : 0;
				mHandler.post(new Runnable() {
					public void run() {
						mProgressDialog.setProgress(progress);
					}
				});
			}
			fos.close();
			is.close();
			// The flag is copied into a final local so the posted runnable sees its value as of
			// the moment the loop ended.
			final boolean cancelled = downloadCancelled;
			mHandler.post(new Runnable() {
				public void run() {
					mProgressDialog.dismiss();
					// A cancelled download is not installed; the partial update.apk stays on disk
					// until the next download truncates it.
					if (!cancelled) {
						installApk(apkFile);
					}
				}
			});
		} catch (final IOException e) {
			mHandler.post(new Runnable() {
				public void run() {
					mProgressDialog.dismiss();
					Toast.makeText(mContext, "下载失败" + e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	private void installApk(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type routes the file to the system installer.
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Needed because mContext may not be an Activity, and starting an activity from any other
		// context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
