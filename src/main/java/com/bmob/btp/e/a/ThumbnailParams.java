/*
 * Encodes a thumbnail request as JSON with the file name under fn and the session id under sid. It
 * falls back to an empty string's bytes if a JSONException occurs.
 */
package com.bmob.btp.e.a;

import com.bmob.utils.BmobLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取文件缩略图请求接口
 */
public final class ThumbnailParams extends BaseRequest {

	
	private static final long serialVersionUID = 1L;
	private String fileName;
	private int sessionId;
	
	public ThumbnailParams(String fileName, int sessionId) {
		super();
		this.fileName = fileName;
		this.sessionId = sessionId;
	}
	
	@Override
	public final byte[] toBytes() {
		byte[] buf = null;
		try{
			JSONObject jsonRBD=new JSONObject(); 
			jsonRBD.put("fn", fileName);
			jsonRBD.put("sid", sessionId);
			BmobLog.i("\u751f\u6210\u7f29\u7565\u56fe\u8bf7\u6c42\u53d1\u9001\u7684json:"+jsonRBD.toString());
			buf = cn.bmob.v3.helper.codec.ByteCodec.stringToBytes(jsonRBD.toString());
		}catch (JSONException e){
			buf = cn.bmob.v3.helper.codec.ByteCodec.stringToBytes("");
		}
		return buf;
	}

	
	
}
