/*
 * Builds the second handshake message around the token held in the given ConnectionInfo. The
 * token, the flags "1" and "0", the SDK version and the device id form a ShakeHandTwoBody. That
 * body is encrypted with DES and then AES, and packed with the AES key into a CipherPacket of type
 * 1.
 */
package com.bmob.btp.protocol.task;

import android.content.Context;

import com.bmob.btp.callback.ShakeHandListener;
import com.bmob.btp.protocol.MessagePacket;
import com.bmob.btp.protocol.crypto.CipherPacket;
import com.bmob.btp.protocol.crypto.CipherUtil;
import com.bmob.btp.e.a.ConnectionInfo;
import com.bmob.btp.protocol.message.ShakeHandTwoBody;
import com.bmob.utils.DeviceUtil;

import java.nio.ByteBuffer;

public final class ShakeHandTwoRequest extends BaseTask
{
  private Context context;
  private ConnectionInfo handshakeInfo;

  public ShakeHandTwoRequest(Context context, int sequence, ConnectionInfo handshakeInfo, ShakeHandListener listener)
  {
    super(sequence, com.bmob.btp.constant.MessageType.ShakeHands_Two, listener);
    this.context = context;
    this.handshakeInfo = handshakeInfo;
  }

  @Override
  public final ByteBuffer buildPacket()
  {
    String deviceId = DeviceUtil.getDeviceId(this.context);
    String sdkVersion = DeviceUtil.getSdkVersion(true);
    String token = this.handshakeInfo.getToken();
    String flag = "1";
    byte[] plain = new ShakeHandTwoBody(token, flag, "0", sdkVersion, deviceId).serialize();
    short s = (short)getSequence();
    byte value = (byte)com.bmob.btp.constant.MessageType.ShakeHands_Two.getValue();
    // The random AES key is made before the DES key because the DES key's last four bytes copy its
    // first four, tying the inner key to the outer one.
    byte[] aesKey = cn.bmob.v3.util.codec.ByteUtil.randomKey();
    byte[] sequenceBytes = cn.bmob.v3.util.codec.ByteUtil.intToBytes(s);
    // DES key: two sequence bytes, the message type, 1, then the first AES key bytes
    byte[] desKey = new byte[8];
    desKey[0] = sequenceBytes[0];
    desKey[1] = sequenceBytes[1];
    desKey[2] = value;
    desKey[3] = 1;
   
    for (int i = 4; i < 8; i++)
      desKey[i] = aesKey[(i - 4)];


    byte[] desEncrypted = CipherUtil.encrypt(plain, desKey, com.bmob.btp.constant.CipherType.DES);
    // The layer order matches the first handshake: DES inside, AES outside.
    byte[] encrypted = CipherUtil.encrypt(desEncrypted, aesKey, com.bmob.btp.constant.CipherType.AES);
   
    CipherPacket cipherPacket = new CipherPacket(encrypted, aesKey, (byte)1);
  
    return new MessagePacket((short)getSequence(), com.bmob.btp.constant.MessageType.ShakeHands_Two, cipherPacket.toBytes()).toByteBuffer();
  }
}
