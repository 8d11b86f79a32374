package com.bmob.btp.protocol.crypto;

public final class CipherUtil
{
  private static final BlockCipher aesCipher = new AesCipher();
  private static final BlockCipher desCipher = new DesCipher();

  public static final byte[] encrypt(byte[] data, byte[] key, com.bmob.btp.constant.CipherType cipherType)
  {
    byte[] result;
    if (cipherType == com.bmob.btp.constant.CipherType.AES)
      result = aesCipher.encrypt(data, key);
    else
      result = desCipher.encrypt(data, key);
    return result;
  }

  public static final byte[] decrypt(byte[] data, byte[] key, com.bmob.btp.constant.CipherType cipherType)
  {
    byte[] result;
    if (cipherType == com.bmob.btp.constant.CipherType.AES)
      result = aesCipher.decrypt(data, key);
    else
      result = desCipher.decrypt(data, key);
    return result;
  }
}
