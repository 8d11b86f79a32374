/*
 * Loads the image whose URL is in a CacheConfig, returning it from BitmapCache when a decodable
 * file exists and otherwise downloading it on a new thread whose result returns through
 * ImageLoadHandler and the main-looper handler.
 */
package com.iflytek.voiceads.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.iflytek.voiceads.utils.Logger;

public class ImageLoader {
	private CacheConfig adConfig;
	private final int mode = 1;
	
	public interface Callback{
        void onSuccess(Bitmap bitmap);
	}
	
	final BitmapCache cache;
	Callback callback;

	public ImageLoader(Context context, CacheConfig config){
		this.adConfig = config;
		this.cache = new BitmapCache(context, adConfig);
	}

	/**
	 * receives the result of the network download
	 */
	ImageDownloader.ResultListener downloadListener = new ImageLoadHandler(this);
	
	/**
	 * Built on the main looper so messages sent from the download thread are handled on the UI
	 * thread.
	 */
	Handler handler = new ResultHandler(this, Looper.getMainLooper());
	/**
	 * entrance method of load image
	 * get image specified in adConfig 
	 * @param callback
	 */
	public void load(Callback callback) {
		this.callback = callback; 
		String url = adConfig.getUrl();
		// A null or empty URL reports null at once, touching neither cache nor network.
		if (TextUtils.isEmpty(url)){
			Logger.warn("Ad_Android_SDK", "invalid image url");
			callback.onSuccess(null);
			return;
		}
		Bitmap bm = cache.getBitmap(url);
		if (bm != null){
			Logger.debug("Ad_Android_SDK", "get image from cache success!");
            callback.onSuccess(bm);
		} else{
			// On a cache miss each call starts its own thread; ImageLoadHandler saves the result
			// to the cache on success.
			new ImageDownloader(url, downloadListener).startDownload();
		}
	}
}
