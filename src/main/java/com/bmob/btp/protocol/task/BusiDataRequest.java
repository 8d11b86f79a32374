/*
 * Builds a GetBusiData message whose body is the bytes of the integer 0, tagged with the task's
 * sequence cut to a short.
 */
package com.bmob.btp.protocol.task;

import com.bmob.btp.callback.CommonListener;
import com.bmob.btp.protocol.MessagePacket;

import java.nio.ByteBuffer;

public final class BusiDataRequest extends BaseTask
{
  public BusiDataRequest(int sequence, CommonListener listener)
  {
    super(sequence, com.bmob.btp.constant.MessageType.GetBusiData, listener);
  }

  @Override
  public final ByteBuffer buildPacket()
  {
    return new MessagePacket((short)getSequence(), com.bmob.btp.constant.MessageType.GetBusiData, cn.bmob.v3.util.codec.ByteUtil.intToBytes(0)).toByteBuffer();
  }
}
