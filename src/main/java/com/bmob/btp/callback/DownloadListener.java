/*
 * Download listener: success gives the full path, progress gives path and percent.
 */
package com.bmob.btp.callback;

public interface DownloadListener extends BaseListener {
	void onSuccess(String fullPath);

	void onProgress(String localPath, int percent);
}
