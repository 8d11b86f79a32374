/*
 * Holds the first handshake's client details, fixed at construction, and turns them into JSON
 * bytes.
 */
package com.bmob.btp.protocol.message;

import com.bmob.btp.e.a.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第一次握手发送的数据 {"ts","ak","di","sv","av","nt"}
 */
public final class ShakeHandOneBody extends BaseRequest {

	private static final long serialVersionUID = 1L;
	private long timestamp;
	private String appKey;
	private String deviceId;
	private String sdkVersion;
	private String appVersion;
	private int networkType;

	public ShakeHandOneBody(long timestamp, String appKey, String deviceId, String sdkVersion, String appVersion,
			int networkType) {
		this.timestamp = timestamp;
		this.appKey = appKey;
		this.deviceId = deviceId;
		this.sdkVersion = sdkVersion;
		this.appVersion = appVersion;
		this.networkType = networkType;
	}

	@Override
	public final byte[] serialize() {
		try {
			JSONObject json = new JSONObject();
			json.put("ts", timestamp);
			// org.json on Android drops a key whose value is null, so a null appKey, deviceId or
			// version string is left out of the JSON rather than sent as null.
			json.put("ak", appKey);
			json.put("di", deviceId);
			json.put("sv", sdkVersion);
			json.put("av", appVersion);
			json.put("nt", networkType);
			return cn.bmob.v3.util.codec.ByteUtil.toBytes(json.toString());
		} catch (JSONException e) {
			// A JSONException yields the bytes of an empty string instead of an exception.
			return cn.bmob.v3.util.codec.ByteUtil.toBytes("");
		}
	}
}
