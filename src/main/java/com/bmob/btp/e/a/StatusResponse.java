/*
 * Parses the server's result JSON. The keys r, fn and un are all required, and a missing one
 * throws JSONException. r is read as an int and narrowed to a byte, so only its low 8 bits are
 * kept.
 */
package com.bmob.btp.e.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器返回的结果信息
 * <p/>
 * {"r":"0","fn":"path","un":"test"}
 */
public final class StatusResponse {

	// 状态码
	private byte resultCode;
	// 文件名
	private String fileName;
	// 用户名
	private String userName;

	public StatusResponse(final JSONObject json)  throws JSONException  {
		this.resultCode =(byte) json.getInt("r");
		this.fileName = json.getString("fn");
		this.userName = json.getString("un");
	}
	public StatusResponse(){
		super();
	}
	public final byte getResultCode() {
		return this.resultCode;
	}

	public final String getFileName() {
		return this.fileName;
	}

	public final String getUserName() {
		return this.userName;
	}
}
