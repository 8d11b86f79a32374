/*
 * Both directions go through run, which builds a new Cipher on each call and turns any
 * GeneralSecurityException, such as one from a bad key, into IllegalStateException.
 */
package com.bmob.btp.protocol.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES/ECB/PKCS5Padding, 16字节密钥 **/
public final class AesCipher implements BlockCipher {

	@Override
	public byte[] encrypt(byte[] data, byte[] key) {
		return run(Cipher.ENCRYPT_MODE, data, key);
	}

	@Override
	public byte[] decrypt(byte[] data, byte[] key) {
		return run(Cipher.DECRYPT_MODE, data, key);
	}

	private static byte[] run(int mode, byte[] data, byte[] key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(key, "AES"));
			// Padding rounds the output up to whole 16-byte blocks: 10 bytes encrypt to 16, and 16
			// bytes encrypt to 32.
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
