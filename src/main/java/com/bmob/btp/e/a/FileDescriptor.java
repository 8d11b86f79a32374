/*
 * Describes a downloadable file from server JSON. Every key is optional, so absent keys leave
 * their fields null. toJsonString writes back only the non-empty fields, so reading and then
 * writing drops empty values.
 */
package com.bmob.btp.e.a;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载文件的相关描述<br>
 * 由服务器返回的json,主要包含被下载文件的描述信息<br>
 * jsonStrig:{"un":"user","filename":"1432636889516","group":"group2"}<br>
 */
public final class FileDescriptor {

	/** 用户名**/
	private String userName;
	/** 文件名称**/
	private String filename;
	/**路径层级**/
	private String group;
	/**文件地址**/
	private String url;
	/**文件所在主机地址,拼接在url之前**/
	private String oldHost;

	
	
	public FileDescriptor(){}
	public FileDescriptor(JSONObject fdjson) throws JSONException{
		if(fdjson.has("un")){
			this.userName = fdjson.getString("un");
		}
		if(fdjson.has("filename")){
			this.filename = fdjson.getString("filename");
		}
		if(fdjson.has("group")){
			this.group = fdjson.getString("group");
		}
		if(fdjson.has("url")){
			this.url = fdjson.getString("url");
		}
		if(fdjson.has("fileoldhost")){
			this.oldHost = fdjson.getString("fileoldhost");
		}
		
	}
	
	/**
	 * A failure while putting a key is swallowed, and the keys added before it are still returned.
	 */
	public final String toJsonString(){
		JSONObject json = new JSONObject();
		try {
			if(!TextUtils.isEmpty(userName)){
				json.put("un", userName);
			}
			if(!TextUtils.isEmpty(filename)){
				json.put("filename", filename);
			}
			if(!TextUtils.isEmpty(group)){
				json.put("group", group);
			}
			if(!TextUtils.isEmpty(oldHost)){
				json.put("fileoldhost", oldHost);
			}
			if(!TextUtils.isEmpty(url)){
				json.put("url", url);
			}
		} catch (Exception e) {
		}
		return json.toString();
	}
	
	
	
	
	
	
	public final String getUserName() {
		return userName;
	}
	public final String getFilename() {
		return filename;
	}
	public final String getGroup() {
		return group;
	}
	/**
	 * This is plain string concatenation of host and url. If either was absent from the JSON, the
	 * text "null" appears in its place.
	 */
	public final String getFullUrl() {
		return this.oldHost+this.url;
	}
}
