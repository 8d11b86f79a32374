/*
 * Builds the first handshake message. buildPacket gathers the app key, device id, SDK and app
 * versions, network type and a timestamp into a ShakeHandOneBody. It encrypts that with DES under
 * a key derived from the sequence and message type, then with AES under a fresh random key. The
 * result and the AES key go into a CipherPacket of type 1.
 */
package com.bmob.btp.protocol.task;

import android.content.Context;

import com.bmob.btp.callback.ShakeHandListener;
import com.bmob.btp.protocol.MessagePacket;
import com.bmob.btp.protocol.crypto.CipherPacket;
import com.bmob.btp.protocol.crypto.CipherUtil;
import com.bmob.btp.protocol.message.ShakeHandOneBody;
import com.bmob.utils.DeviceUtil;

import java.nio.ByteBuffer;

import cn.bmob.v3.config.AppInfo;

public final class ShakeHandOneRequest extends BaseTask
{
  private Context context;

  public ShakeHandOneRequest(Context context, int sequence, ShakeHandListener listener)
  {
    super(sequence, com.bmob.btp.constant.MessageType.ShakeHands_One, listener);
    this.context = context;
  }

  @Override
  public final ByteBuffer buildPacket()
  {
    String appKey = AppInfo.getAppKey(this.context);
    String deviceId = DeviceUtil.getDeviceId(this.context);
    String sdkVersion = DeviceUtil.getSdkVersion(true);
    String appVersion = AppInfo.getAppVersion(this.context);
    // Wi-Fi gives 1 and any other connection gives 2.
    int networkType = AppInfo.isWifi(this.context) ? 1 : 2;
    long timestamp = DeviceUtil.getTimestamp();
    ShakeHandOneBody body = new ShakeHandOneBody(timestamp,appKey, deviceId, sdkVersion, appVersion, networkType);    byte[] plain = body.serialize();
    // The sequence is cut to a short first, so the DES key uses the same value as the message
    // header.
    short s = (short)getSequence();
    byte value = (byte)com.bmob.btp.constant.MessageType.ShakeHands_One.getValue();
    byte[] sequenceBytes = cn.bmob.v3.util.codec.ByteUtil.intToBytes(s);
    // DES key: two sequence bytes, the message type, then ones
    byte[] desKey = new byte[8];
    desKey[0] = sequenceBytes[0];
    desKey[1] = sequenceBytes[1];
    desKey[2] = value;
    desKey[3] = 1;
    for (int i = 4; i < 8; i++)
      desKey[i] = 1;
    byte[] desEncrypted = CipherUtil.encrypt(plain, desKey, com.bmob.btp.constant.CipherType.DES);
    byte[] aesKey = cn.bmob.v3.util.codec.ByteUtil.randomKey();
    // DES is the inner layer and AES the outer, so the receiver must undo AES first. CipherPacket
    // copies 16 key bytes, so randomKey must return at least 16.
    byte[] aesEncrypted = CipherUtil.encrypt(desEncrypted, aesKey, com.bmob.btp.constant.CipherType.AES);
    CipherPacket cipherPacket = new CipherPacket(aesEncrypted, aesKey, (byte)1);
    return new MessagePacket((short)getSequence(), com.bmob.btp.constant.MessageType.ShakeHands_One, cipherPacket.toBytes()).toByteBuffer();
  }
}
