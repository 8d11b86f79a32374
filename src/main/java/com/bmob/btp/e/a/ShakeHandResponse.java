/*
 * Parses a handshake reply and derives its cipher key. The JSON constructor stores the result code
 * and the Base64 text found under "ru". prepareKey must be called next: it decodes that text,
 * decrypts it with AES under a key built from the sequence and message type, and stores the
 * result. getCipherKey returns null until then.
 */
package com.bmob.btp.e.a;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShakeHandResponse
{
  private String cipherKey;
  private String encodedKey;
  private byte resultCode;

  public ShakeHandResponse()
  {
  }

  public ShakeHandResponse(JSONObject json)
    throws JSONException
  {
    this.resultCode = (byte)json.getInt("rc");
    this.encodedKey = json.getString("ru");
    // These reads keep no value, but they make construction throw JSONException when "au" or "aut"
    // is absent.
    json.getString("au");
    json.getInt("aut");
  }

  public final byte getResultCode()
  {
    return this.resultCode;
  }

  public final String getCipherKey()
  {
    return this.cipherKey;
  }

  public final ShakeHandResponse prepareKey(int sequence, com.bmob.btp.constant.MessageType type)
  {
    byte[] encoded = Base64.decode(this.encodedKey.getBytes(com.bmob.utils.CharsetUtil.UTF_8), 0);
    // Key: two sequence bytes, the message type, then two counting runs
    byte[] key = new byte[16];
    byte[] sequenceBytes = cn.bmob.v3.util.codec.ByteUtil.intToBytes(sequence);
    key[0] = sequenceBytes[0];
    key[1] = sequenceBytes[1];
    key[2] = ((byte)type.getValue());
    // Bytes 3 to 11 become 1 through 9, and bytes 12 to 15 become 0 through 3.
    for (int i = 3; i < 12; i++)
    {
      key[i] = ((byte)(i - 2));
    }
    for (int j = 12; j < 16; j++)
    {
      key[j] = ((byte)(j - 12));
    }
    byte[] decrypted = com.bmob.btp.protocol.crypto.CipherUtil.decrypt(encoded, key, com.bmob.btp.constant.CipherType.AES);
    this.cipherKey = cn.bmob.v3.util.codec.ByteUtil.bytesToString(decrypted);
    return this;
  }
}
