/*
 * Upload listener: success gives name, URL and BmobFile; progress gives an int ratio.
 */
package com.bmob.btp.callback;

import cn.bmob.v3.datatype.BmobFile;

public interface UploadListener extends BaseListener {
	void onSuccess(String fileName, String url, BmobFile file);

	void onProgress(int ratio);
}
