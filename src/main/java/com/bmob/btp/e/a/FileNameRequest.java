/*
 * Wraps a single file name into a JSON body under the key filename and encodes it to bytes. A
 * JSONException yields the bytes of an empty string.
 * serialize() writes the same name under the key file instead (GetData8).
 */
package com.bmob.btp.e.a;

import com.bmob.utils.BmobLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 以文件名发送的请求(GetData7)
 */
public final class FileNameRequest extends BaseRequest {

	
	private static final long serialVersionUID = 1L;
	private String fileName;
	public FileNameRequest(String fileName) {
		this.fileName = fileName;
	}
	
	
	
	@Override
	public final byte[] toBytes() {
		byte[] buf = null;
		try{
			JSONObject jsonRBD=new JSONObject();
			jsonRBD.put("filename", fileName);
			BmobLog.i("GetData7\u8bf7\u6c42\u53d1\u9001\u7684json:"+jsonRBD.toString());
			buf = cn.bmob.v3.helper.codec.ByteCodec.stringToBytes(jsonRBD.toString());
		}catch (JSONException e){
			buf = cn.bmob.v3.helper.codec.ByteCodec.stringToBytes("");
		}
		return buf;

	}

  public final String getFilename()
  {
    return this.fileName;
  }

  @Override
  public final byte[] serialize()
  {
    byte[] bytes;
    try
    {
      JSONObject json = new JSONObject();
      json.put("file",this.fileName);
      BmobLog.i("GetData8请求发送的json:" + json.toString());
      bytes = cn.bmob.v3.util.codec.ByteUtil.toBytes(json.toString());
    }
    catch (JSONException e)
    {
      bytes = cn.bmob.v3.util.codec.ByteUtil.toBytes("");
    }
    return bytes;
  }
	
}
