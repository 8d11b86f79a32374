/*
 * Carries download results to the main thread by posting them as message code 1 on the loader's
 * main-looper handler, and on success also writes the bitmap into the loader's BitmapCache.
 */
package com.iflytek.voiceads.image;

import android.graphics.Bitmap;
import android.os.Message;

import com.iflytek.voiceads.utils.Logger;

class ImageLoadHandler implements ImageDownloader.ResultListener {
    final ImageLoader loader;

    ImageLoadHandler(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onSuccess(Bitmap bitmap){
        Message msg = loader.handler.obtainMessage(1, bitmap);
        loader.handler.sendMessage(msg);
        // cache image downloaded to specified directory
        loader.cache.saveBitmap(bitmap);
        Logger.debug("Ad_Android_SDK", "get image from network success!");
    }
    
    @Override
    public void onFailure(Exception e){
    	// Failure posts the same code 1 with a null object.
    	Message msg = loader.handler.obtainMessage(1, null);
        loader.handler.sendMessage(msg);
        Logger.debug("Ad_Android_SDK", "get image from network failed!");
    }
}
