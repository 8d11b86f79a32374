/*
 * Holds the second handshake's token and client details, fixed at construction, and serializes
 * them to JSON bytes.
 */
package com.bmob.btp.protocol.message;

import com.bmob.btp.e.a.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第二次握手发送的数据 {"tk","f","x","sv","di"}
 */
public final class ShakeHandTwoBody extends BaseRequest {

	private static final long serialVersionUID = 1L;
	private String token;
	private String flag;
	private String third;
	private String sdkVersion;
	private String deviceId;

	public ShakeHandTwoBody(String token, String flag, String third, String sdkVersion, String deviceId) {
		this.token = token;
		this.flag = flag;
		this.third = third;
		this.sdkVersion = sdkVersion;
		this.deviceId = deviceId;
	}

	@Override
	public final byte[] serialize() {
		try {
			JSONObject json = new JSONObject();
			// Android's org.json omits a key whose value is null, so any null field is simply
			// absent from the JSON that is sent.
			json.put("tk", token);
			json.put("f", flag);
			json.put("x", third);
			json.put("sv", sdkVersion);
			json.put("di", deviceId);
			return cn.bmob.v3.util.codec.ByteUtil.toBytes(json.toString());
		} catch (JSONException e) {
			// On JSONException the bytes of an empty string are returned.
			return cn.bmob.v3.util.codec.ByteUtil.toBytes("");
		}
	}
}
