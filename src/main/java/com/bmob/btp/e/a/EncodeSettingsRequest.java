/*
 * Carries the transcoding settings for one source file and serializes them as JSON bytes. The name
 * and video size are always written. The four rate fields are written only when they are non-zero,
 * so zero means "leave unset". The channel count and transcode mode are written whatever their
 * value.
 */
package com.bmob.btp.e.a;

import com.bmob.utils.BmobLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class EncodeSettingsRequest extends BaseRequest
{
  private static final long serialVersionUID = 1L;
  private int audioBitrate;
  private int audioChannels;
  private int audioSamplingRate;
  private String fileName;
  private int videoBitrate;
  private int videoFps;
  private String videoSize;
  private int transcodeMode;

  public EncodeSettingsRequest(String fileName, int audioBitrate, int audioSamplingRate, String videoSize, int videoBitrate, int videoFps, int audioChannels, int transcodeMode)
  {
    this.fileName = fileName;
    this.audioBitrate = audioBitrate;
    this.audioSamplingRate = audioSamplingRate;
    this.videoSize = videoSize;
    this.videoBitrate = videoBitrate;
    this.videoFps = videoFps;
    this.audioChannels = audioChannels;
    this.transcodeMode = transcodeMode;
  }

  @Override
  public final byte[] serialize()
  {
    byte[] bytes;
    try
    {
      JSONObject json = new JSONObject();
      json.put("sfn", this.fileName);
      json.put("vs", this.videoSize);
      // Example: with audioBitrate 0 and videoFps 25, the JSON has no "abr" key but does have
      // "vfps": 25.
      if (this.audioBitrate != 0)
        json.put("abr", this.audioBitrate);
      if (this.audioSamplingRate != 0)
        json.put("asmp", this.audioSamplingRate);
      if (this.videoBitrate != 0)
        json.put("vbr", this.videoBitrate);
      if (this.videoFps != 0)
        json.put("vfps", this.videoFps);
      json.put("ac", this.audioChannels);
      json.put("tst",this.transcodeMode);
      BmobLog.i("GetData4请求发送的json:" + json.toString());
      bytes = cn.bmob.v3.util.codec.ByteUtil.toBytes(json.toString());
    }
    catch (JSONException e)
    {
      // A JSON error yields the bytes of an empty string rather than an exception.
      bytes = cn.bmob.v3.util.codec.ByteUtil.toBytes("");
    }
    return bytes;
  }
}
