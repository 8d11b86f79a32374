/*
 * Server address and start time parsed from the required keys ip and st.
 */
package com.bmob.btp.e.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器返回的地址和时间信息<br>
 * {"ip":"127.0.0.0","st":5465465458}<br>
 */
 public final class ServerInfo {

	/** 服务器地址**/
	private String ip;
	/** 开始时间**/
	private long startTime;

	
	public ServerInfo(JSONObject json) throws JSONException {
		this.ip = json.getString("ip");
		this.startTime = json.getLong("st");
	}
	public ServerInfo(){}
	public final String getIp() {
		return this.ip;
	}

	public final long getStartTime() {
		return this.startTime;
	}
}
