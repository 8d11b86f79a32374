/*
 * Submits a batch upload. buildPacket combines the source file's name, size, type and user data
 * with the item list into a BatchUploadRequest. It hands that to buildBusiPacket with code 2.
 */
package com.bmob.btp.protocol.task;

import com.bmob.btp.callback.CommonListener;
import com.bmob.btp.e.a.BatchUploadRequest;
import com.bmob.btp.e.a.BatchItem;
import com.bmob.btp.protocol.message.UploadSource;

import java.nio.ByteBuffer;
import java.util.List;

public final class BatchUploadTaskRequest extends BaseTask
{
  private List<BatchItem> batchItems;
  private UploadSource source;

  public BatchUploadTaskRequest(int sequence, UploadSource source, List<BatchItem> batchItems, CommonListener listener)
  {
    super(sequence, com.bmob.btp.constant.MessageType.GetBusiData, listener);
    this.source = source;
    this.batchItems = batchItems;
  }

  @Override
  public final ByteBuffer buildPacket()
  {
    // The item count is taken from the list itself, so it always matches the items sent. source
    // and batchItems must be non-null here.
    BatchUploadRequest batchUploadRequest = new BatchUploadRequest(this.source.getFileName(),  this.source.getFileSize(), this.source.getFileType(),  this.source.getUserData(), this.batchItems.size(), this.batchItems);
    return  buildBusiPacket(getSequence(), 2, batchUploadRequest);
  }
}
