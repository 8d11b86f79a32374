package com.iflytek.voiceads.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands a downloaded bitmap (what = 1, null on failure) to the loader's callback on its looper.
 */
class ResultHandler extends Handler {
	private final ImageLoader loader;

	ResultHandler(ImageLoader loader, Looper looper) {
		super(looper);
		this.loader = loader;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1 && loader.callback != null) {
			loader.callback.onSuccess((Bitmap) msg.obj);
		}
	}
}
