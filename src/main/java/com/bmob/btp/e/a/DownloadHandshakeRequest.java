/*
 * Builds the download handshake body. serialize writes the file name and buffer size given at
 * construction as JSON under "fn" and "bz", logs the JSON and turns it into bytes. getType and
 * setType only hold the type value for callers.
 */
package com.bmob.btp.e.a;

import com.bmob.utils.BmobLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadHandshakeRequest extends BaseRequest
{
  private static final long serialVersionUID = 1L;
  private int bufferSize;
  private String fileName;
  private int type;

  public final int getType()
  {
    return this.type;
  }
  public final void setType(int type)
  {
    this.type = type;
  }
  public final String getFileName()
  {
    return this.fileName;
  }

  public DownloadHandshakeRequest(String fileName, int bufferSize)
  {
    this.fileName = fileName;
    this.bufferSize = bufferSize;
  }

  @Override
  public final byte[] serialize()
  {
    byte[] bytes;
    try
    {
      JSONObject json = new JSONObject();
      json.put("fn", this.fileName);
      json.put("bz", this.bufferSize);
      BmobLog.i("下载文件握手发送的json:" + json.toString());
      bytes = cn.bmob.v3.util.codec.ByteUtil.toBytes(json.toString());
    }
    catch (JSONException e)
    {
      // On a JSON error serialize still returns a value, the bytes of an empty string, so callers
      // get those bytes instead of an exception.
      e.printStackTrace();
      bytes = cn.bmob.v3.util.codec.ByteUtil.toBytes("");
    }
    return bytes;
  }
}
