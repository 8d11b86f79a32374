/*
 * Fetches an image URL on its own thread with an Apache HttpClient GET and decodes the body into a
 * Bitmap, reporting through ResultListener. startDownload starts the thread, run calls download,
 * and each error path ends in onFailure.
 */
package com.iflytek.voiceads.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.iflytek.voiceads.utils.Logger;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ImageDownloader extends Thread {
	public interface ResultListener{
        void onSuccess(Bitmap bitmap);
		void onFailure(Exception e);
	}
	
	private String url;
	private ResultListener listener = null;

	public ImageDownloader(String url, ResultListener l){
		this.url = url;
		this.listener = l;
	}

	private void download() {
		final HttpGet getRequest;
		// An unparseable URL makes the HttpGet constructor throw IllegalArgumentException, which
		// is reported before any client is created.
		try { getRequest = new HttpGet(url); } catch (IllegalArgumentException e) { listener.onFailure(new Exception("Incorrect URL!")); return; }
		final HttpClient client = new DefaultHttpClient();
		final HttpParams params = client.getParams();
		// Connect and read timeouts are both 20000 ms, so a stalled server ends in an IOException
		// after about 20 seconds.
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSoTimeout(params, 20000);


		try {
			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			// Any status other than 200, for example 404, fails without reading the body.
			if (statusCode != HttpStatus.SC_OK){
                Logger.warn("Ad_Android_SDK", "Error " + statusCode + " while retrieving bitmap from " + url);
                listener.onFailure(new Exception("network error!"));
				return;
			}
			final HttpEntity entity = response.getEntity();
			// With no entity, neither listener method is called.
			if (entity != null) {
				InputStream inputStream = null;
				try {
					inputStream = entity.getContent(); 
					// Each skip requested by the decoder then covers the full count, so a short
					// skip on the network stream does not throw the decoder off.
					FullSkipInputStream fsis = new FullSkipInputStream(inputStream);
					Looper.prepare();
					Looper.getMainLooper();
					// decodeStream returns null for undecodable data, and that null goes to
					// onSuccess as is.
					listener.onSuccess(BitmapFactory.decodeStream(fsis));
				} finally {
					if (inputStream != null) {
						inputStream.close();  
					}
					entity.consumeContent();
				}
			}
		} catch (IOException e) {
			// Every failure path aborts the request so the connection is not left half-read, then
			// reports onFailure.
			getRequest.abort();
			Logger.error("Ad_Android_SDK", "I/O error while retrieving bitmap from " + url, e);
			listener.onFailure(new Exception("I/O error!"));
			return;
		} catch (IllegalStateException e) {
			getRequest.abort();
			Logger.warn("Ad_Android_SDK", "Incorrect URL: " + url);
			listener.onFailure(new Exception("Incorrect URL!"));
			return;
		} catch (Exception e) {
			getRequest.abort();
			Logger.error("Ad_Android_SDK", "Error while retrieving bitmap from " + url, e);
			listener.onFailure(new Exception("network error!"));
			return;
		} finally {
			// Runs on every exit from the try and shuts down this call's own client.
			client.getConnectionManager().shutdown(); 
		}
	}
	
	public void startDownload(){
		// A Thread can be started once, so a second call throws IllegalThreadStateException;
		// listener calls arrive on the new thread.
		this.start();
	}

	@Override
	public void run(){
		download();
	}
	
	/**
	 * An InputStream that skips the exact number of bytes provided, unless it reaches EOF.
	 */
	static class FullSkipInputStream extends FilterInputStream {
		public FullSkipInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			// Loops until n bytes are skipped; when the inner skip returns 0, one byte is read to
			// tell a stall from EOF, e.g. n=100 with skips of 60, 0 (then a read) and 39 totals
			// 100.
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {  
					int b = read();
					if (b < 0) {
						break; 
					} else {
						bytesSkipped = 1; 
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}
}
