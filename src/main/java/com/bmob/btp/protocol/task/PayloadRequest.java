/*
 * Sends a prepared TransferRequest unchanged: buildPacket passes it to buildBusiPacket with the
 * task sequence and code 6.
 */
package com.bmob.btp.protocol.task;

import com.bmob.btp.callback.CommonListener;
import com.bmob.btp.e.a.TransferRequest;

import java.nio.ByteBuffer;

public final class PayloadRequest extends BaseTask
{
  private TransferRequest request;

  public PayloadRequest(int sequence, TransferRequest request, CommonListener listener)
  {
    super(sequence, com.bmob.btp.constant.MessageType.GetBusiData, listener);
    this.request = request;
  }

  @Override
  public final ByteBuffer buildPacket()
  {
    return buildBusiPacket(getSequence(), 6, this.request);
  }
}
