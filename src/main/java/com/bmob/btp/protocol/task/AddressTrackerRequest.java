/*
 * Builds an address-tracker message that has no body and no listener.
 */
package com.bmob.btp.protocol.task;

import android.content.Context;

import com.bmob.btp.protocol.MessagePacket;

import java.nio.ByteBuffer;

public final class AddressTrackerRequest extends BaseTask
{
  public AddressTrackerRequest(Context context, int sequence)
  {
    super(sequence, com.bmob.btp.constant.MessageType.Extra_Address_Tracker, null);
  }

  @Override
  public final ByteBuffer buildPacket()
  {
    // The cast keeps the low 16 bits of the sequence, so 70000 becomes 4464.
    return new MessagePacket((short)getSequence(), com.bmob.btp.constant.MessageType.Extra_Address_Tracker, null).toByteBuffer();
  }
}
