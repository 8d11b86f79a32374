/*
 * Shared contract for the AES and DES ciphers that CipherUtil chooses between.
 */
package com.bmob.btp.protocol.crypto;

public interface BlockCipher
{
  byte[] encrypt(byte[] data, byte[] key);
  byte[] decrypt(byte[] data, byte[] key);
}
