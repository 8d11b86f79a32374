/*
 * Requests a thumbnail. buildPacket wraps the file name and position in ThumbnailParams and passes
 * them to buildBusiPacket with the task sequence and code 1.
 */
package com.bmob.btp.protocol.task;

import com.bmob.btp.callback.ThumbnailListener;
import com.bmob.btp.e.a.ThumbnailParams;

import java.nio.ByteBuffer;

public final class ThumbnailRequest extends BaseTask
{
  private String fileName;
  private int position;

  public ThumbnailRequest(int sequence, String fileName, int position, ThumbnailListener listener)
  {
    super(sequence, com.bmob.btp.constant.MessageType.GetBusiData, listener);
    this.fileName = fileName;
    this.position = position;
  }

  @Override
  public final ByteBuffer buildPacket()
  {
    ThumbnailParams thumbnailParams = new ThumbnailParams(this.fileName, this.position);
    return buildBusiPacket(getSequence(), 1, thumbnailParams);
  }
}
