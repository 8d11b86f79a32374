/*
 * Requests an access URL for one stored file. buildPacket wraps the file name in a FileNameRequest
 * and passes it to buildBusiPacket with the task sequence and code 7.
 */
package com.bmob.btp.protocol.task;

import com.bmob.btp.callback.GetAccessUrlListener;
import com.bmob.btp.e.a.FileNameRequest;

import java.nio.ByteBuffer;

public final class AccessUrlRequest extends BaseTask
{
  private String filename;

  public AccessUrlRequest(int sequence, String filename, GetAccessUrlListener listener)
  {
    super(sequence,com.bmob.btp.constant.MessageType.GetBusiData, listener);
    this.filename = filename;
  }
  
  

  @Override
  public final ByteBuffer buildPacket()
  {
    FileNameRequest accessUrlParams = new FileNameRequest(this.filename);
    return  buildBusiPacket(getSequence(), 7, accessUrlParams);
  }
}
