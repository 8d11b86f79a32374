package com.bmob.btp.e.a;

import com.bmob.utils.BmobLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class FileNameRequest extends BaseRequest
{
  private static final long serialVersionUID = 1L;
  private String filename;

  public FileNameRequest(String filename)
  {
    this.filename = filename;
  }


  public final String getFilename()
  {
    return this.filename;
  }

  @Override
  public final byte[] serialize()
  {
    byte[] bytes;
    try
    {
      JSONObject json = new JSONObject();
      json.put("file",this.filename);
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
