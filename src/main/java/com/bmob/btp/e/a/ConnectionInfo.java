/*
 * Connection details from the server. jser and tk are stored. cn and ct are read only so that
 * their absence throws JSONException.
 */
package com.bmob.btp.e.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端发送数据过去服务器之后返回的数据<br/>
 * json:{"jser":"203.0.113.11:5678","tk":"kdksdfdkh","cn":"text/plain","ct":"28339"}
 */
public final class ConnectionInfo {

	/**服务器地址**/
	private String serverAddress;
	
	/** 连接的唯一标识**/
	private String token;


	
	public ConnectionInfo(JSONObject json) throws JSONException{
			this.serverAddress = json.getString("jser");
			this.token = json.getString("tk");
			json.getString("cn");
			json.getString("ct");
	}
	public ConnectionInfo(){}
	/**返回服务器地址的HOST**/
	public final String getHost(){
		// Returns the text before the first colon, so "example.org:5678" gives "example.org". A
		// null address gives an empty string.
		return serverAddress!=null&&serverAddress.split(":")!=null?
				serverAddress.split(":")[0]:"";
	}
	/**返回服务器地址的端口**/
	public final int getPort(){
		// Parses the text after the first colon, so "example.org:5678" gives 5678. An address
		// without a colon throws ArrayIndexOutOfBoundsException, and a non-numeric port throws
		// NumberFormatException.
		return serverAddress!=null&&serverAddress.split(":")!=null?
				Integer.parseInt(serverAddress.split(":")[1]):0;
	}
	/**返回token字段**/
	public final String getToken() {
		return this.token;
	}
}
