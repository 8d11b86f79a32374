package com.iflytek.voiceads.core;

import android.content.Context;

import com.iflytek.voiceads.AdError;
import com.iflytek.voiceads.IFLYAdListener;
import com.iflytek.voiceads.request.AdCache;
import com.iflytek.voiceads.request.AdConstants;
import com.iflytek.voiceads.request.AdRequest;
import com.iflytek.voiceads.request.AdResponse;
import com.iflytek.voiceads.request.DeviceInfo;
import com.iflytek.voiceads.utils.Logger;
import com.iflytek.voiceads.utils.MessageHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.nio.charset.Charset;

/**
 * Requests one ad for an ad unit from the server and reports the result to the listener on the
 * main thread. execute() can run again, directly or as message 4 of the handler.
 */
public class AdTask {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final Context context;
	private final AdCache cache;
	private final AdResponse response;
	private final MessageHandler handler;

	public AdTask(Context context, AdConstants.AdType adType, String adUnitId, IFLYAdListener listener) {
		this.context = context;
		this.cache = new AdCache(context, adType, adUnitId);
		this.response = new AdResponse(context);
		this.handler = new MessageHandler();
		handler.setListener(listener);
		handler.setTask(this);
	}

	public AdResponse getResponse() {
		return response;
	}

	public MessageHandler getHandler() {
		return handler;
	}

	/**
	 * Builds the request on the calling thread and sends it; the reply is handled on the sending
	 * thread and reported through the handler.
	 */
	public void execute() {
		JSONObject json = DeviceInfo.buildRequestJson(context);
		try {
			json.put("appid", DeviceInfo.getAppKey(context));
			json.put("adunitid", cache.getAdUnitId());
			json.put("adw", cache.getAdWidth());
			json.put("adh", cache.getAdHeight());
			json.put("isboot", cache.getBootFlag());
		} catch (JSONException e) {
			Logger.error("Ad_Android_SDK", "AdTask request data: " + e.toString());
		}
		AdRequest request = new AdRequest();
		request.setType(0);
		request.setRequest(com.iflytek.voiceads.config.AdConstants.server() + "/ad", null,
				json.toString().getBytes(UTF8));
		request.send(new AdRequest.Listener() {
			@Override
			public void onResult(int status, byte[] body) {
				if (status != HttpURLConnection.HTTP_OK || body == null || body.length == 0) {
					handler.postMessage(1, new AdError(70400));
					return;
				}
				try {
					response.parse(new String(body, UTF8));
					if (response.returnCode == 0) {
						handler.postMessage(0, null);
					} else {
						handler.postMessage(1, new AdError(response.returnCode));
					}
				} catch (AdError e) {
					handler.postMessage(1, e);
				} catch (RuntimeException e) {
					Logger.error("Ad_Android_SDK", "Invalid response data!", e);
					handler.postMessage(1, new AdError(70500));
				}
			}
		});
	}
}
