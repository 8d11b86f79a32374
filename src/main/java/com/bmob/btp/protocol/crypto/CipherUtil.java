package com.bmob.btp.protocol.crypto;

/**
 * Routes encryption and decryption to one of two shared cipher instances. AES is used when the
 * type is AES, and DES for every other value, including null.
 */
public final class CipherUtil
{
  private static final BlockCipher aesCipher = new AesCipher();
  private static final BlockCipher desCipher = new DesCipher();

  public static final byte[] encrypt(byte[] data, byte[] key, com.bmob.btp.constant.CipherType cipherType)
  {
    if (cipherType == com.bmob.btp.constant.CipherType.AES)
      return aesCipher.encrypt(data, key);
    else
      return desCipher.encrypt(data, key);
  }

  public static final byte[] decrypt(byte[] data, byte[] key, com.bmob.btp.constant.CipherType cipherType)
  {
    if (cipherType == com.bmob.btp.constant.CipherType.AES)
      return aesCipher.decrypt(data, key);
    else
      return desCipher.decrypt(data, key);
  }
}
