/*
 * Starts an upload. buildPacket measures the file, finds its type code, and reuses the upload name
 * stored for this path in TransferDb or makes a new one. It then builds an UploadHandshakeRequest,
 * registers it with setRequest and sends its bytes in an UpLoad message.
 */
package com.bmob.btp.protocol.task;

import android.content.Context;

import com.bmob.btp.callback.UploadListener;
import com.bmob.btp.protocol.MessagePacket;
import com.bmob.btp.e.a.BaseRequest;
import com.bmob.btp.protocol.message.UploadHandshakeRequest;
import com.bmob.db.TransferDb;
import com.bmob.utils.BmobLog;
import com.bmob.utils.DeviceUtil;

import java.io.File;
import java.nio.ByteBuffer;

public final class UploadRequest extends BaseTask
{
  private Context context;
  private String filePath;

  public UploadRequest(Context context, int sequence, String filePath, UploadListener listener)
  {
    super(sequence, com.bmob.btp.constant.MessageType.UpLoad, listener);
    this.context = context;
    this.filePath = filePath;
  }

  @Override
  public final ByteBuffer buildPacket()
  {
    // File.length returns 0 when the file does not exist, so a missing file is sent with size 0.
    long fileSize = new File(this.filePath).length();
    com.bmob.btp.constant.FileTypeUtil.FileType fileTypeInfo =  com.bmob.btp.constant.FileTypeUtil.getFileType(this.filePath);
    // A null type result gives code 0.
    int fileType = fileTypeInfo == null ? 0 : fileTypeInfo.code;
    String fileName = TransferDb.getInstance(this.context).getUploadFileName(this.filePath);
    if (fileName == null)
    {
      fileName = DeviceUtil.randomFileName();
      String extension = com.bmob.btp.constant.FileTypeUtil.getExtension(fileType);
      // A null or empty extension leaves the random name without a dot. Otherwise an extension
      // such as "mp4" gives the random name plus ".mp4".
      if ((extension != null) && (!extension.equals("")))
        fileName = fileName + "." + extension;
    }
    BmobLog.i("RequestUpload -->fileSize = "+ fileSize+ ",fileType = " + fileType+ ",fileName = " + fileName);
  
    BaseRequest request=  new UploadHandshakeRequest(fileName, fileSize,fileType, this.filePath);
    setRequest(request);
    byte[] body = request.serialize();
    // The body is sent after a single leading zero byte
    byte[] payload = new byte[body.length + 1];
    payload[0] = 0;
    for (int k = 0; k < body.length; k++)
      payload[(k + 1)] = body[k];
    return new MessagePacket((short)getSequence(), com.bmob.btp.constant.MessageType.UpLoad, payload).toByteBuffer();
  }
}
