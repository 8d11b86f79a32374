/*
 * Submits transcoding settings for a sliced video. The constructor copies the task's values into
 * fields, so later changes to the task are not seen. buildPacket turns those fields into an
 * EncodeSettingsRequest sent through buildBusiPacket with code 4.
 */
package com.bmob.btp.protocol.task;

import com.bmob.btp.callback.SubmitListener;
import com.bmob.btp.e.a.EncodeSettingsRequest;
import com.bmob.video.BmobSliceTask;

import java.nio.ByteBuffer;

public final class SubmitTaskRequest extends BaseTask
{
  private int audioBitrate;
  private int audioSamplingRate;//AUDIO_SAMPLING_RATE
  private int audioChannels;
  private String fileName;
  private int height;
  private int transcodeMode;
  private int videoBitrate;
  private int videoFps;
  private int width;

  public SubmitTaskRequest(int sequence, BmobSliceTask task, SubmitListener listener)
  {
    super(sequence, com.bmob.btp.constant.MessageType.GetBusiData, listener);
    this.fileName = task.getFileName();
    this.audioBitrate = task.getAudioBitrate();
    this.audioSamplingRate = task.getAsmp();
    this.width = task.getWidth();
    this.height = task.getHeight();
    this.videoBitrate = task.getVideoBitrate();
    this.videoFps = task.getVideoFps();
    // The channel count is fixed at 0, so "ac" is always sent as 0.
    this.audioChannels = 0;
    transcodeMode = task.getTst();
  }

  @Override
  public final ByteBuffer buildPacket()
  {
    // Example: width 640 and height 480 give "640x480".
    String videoSize = this.width+ "x" + this.height;
    EncodeSettingsRequest encodeSettingsRequest = new EncodeSettingsRequest(this.fileName, this.audioBitrate, this.audioSamplingRate, videoSize, this.videoBitrate, this.videoFps, this.audioChannels,this.transcodeMode);
    return buildBusiPacket(getSequence(), 4, encodeSettingsRequest);
  }
}
