/*
 * Starts or resumes a file download. buildPacket reads the downloaded length and buffer size
 * stored for the file in TransferDb and builds a DownloadHandshakeRequest. It registers that
 * request with setRequest, then sends its serialized bytes in a Download message.
 */
package com.bmob.btp.protocol.task;

import android.content.Context;

import com.bmob.btp.callback.DownloadListener;
import com.bmob.btp.protocol.MessagePacket;
import com.bmob.btp.e.a.DownloadHandshakeRequest;
import com.bmob.db.TransferDb;

import java.nio.ByteBuffer;

public final class DownloadStartRequest extends BaseTask
{
  private Context context;
  private String fileName;

  public DownloadStartRequest(Context context, int sequence, String fileName, DownloadListener listener)
  {
    super(sequence, com.bmob.btp.constant.MessageType.Download, listener);
    this.context = context;
    this.fileName = fileName;
  }

  @Override
  public final ByteBuffer buildPacket()
  {
    int downloadedLength = TransferDb.getInstance(this.context).getDownloadedLength(this.fileName);
    // A stored length above zero selects RESUME; zero or below selects 0.
    byte downloadType =downloadedLength > 0 ? com.bmob.btp.code.DownloadFlag.RESUME : 0;
    int bufferSize = TransferDb.getInstance(this.context).getBufferSize(this.fileName);
    DownloadHandshakeRequest downloadHandshakeRequest = new DownloadHandshakeRequest(this.fileName, bufferSize);
    setRequest(downloadHandshakeRequest);
    downloadHandshakeRequest.setType(downloadType);
    byte[] body = downloadHandshakeRequest.serialize();
    // The body is sent after a single leading zero byte
    byte[] payload = new byte[body.length + 1];
    payload[0] = 0;
    for (int j = 0; j < body.length; j++)
      payload[(j + 1)] = body[j];
    return new MessagePacket((short)getSequence(), com.bmob.btp.constant.MessageType.Download, payload).toByteBuffer();
  }
}
