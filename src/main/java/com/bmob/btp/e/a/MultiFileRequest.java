/*
 * Request body with keys fn and t. The constructor ignores its type argument, so t is always 2.
 */
package com.bmob.btp.e.a;

import com.bmob.utils.BmobLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多文件下载信息请求(GetData5)<br>
 * {"fn":"filename", "t":2}
 */
public final class MultiFileRequest extends BaseRequest {

	private static final long serialVersionUID = 1L;
	private int requestType;
	private String fileName;
	
	public MultiFileRequest( String fileName, int type){
		this.fileName=fileName;
		this.requestType=2;
	}

	@Override
	public final byte[] toBytes() {
		byte[] buf = null;
		try{
			JSONObject jsonRBD=new JSONObject();
			jsonRBD.put("fn", fileName);
			jsonRBD.put("t", requestType);
			BmobLog.i("GetData5\u8bf7\u6c42\u53d1\u9001\u7684json:"+jsonRBD.toString());
			buf = cn.bmob.v3.helper.codec.ByteCodec.stringToBytes(jsonRBD.toString());
		}catch (JSONException e){
			buf = cn.bmob.v3.helper.codec.ByteCodec.stringToBytes("");
		}
		return buf;
	}
	
}
