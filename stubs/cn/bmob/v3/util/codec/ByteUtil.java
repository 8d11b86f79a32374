/*
 * Stand-in for the Bmob SDK's byte utilities (cn.bmob.v3.util.codec.ByteUtil), the members the file
 * transfer client calls; the codec itself is ByteCodec, plus random cipher keys.
 */
package cn.bmob.v3.util.codec;

import cn.bmob.v3.helper.codec.ByteCodec;

import java.security.SecureRandom;

public final class ByteUtil {

	private static final SecureRandom random = new SecureRandom();

	public static byte[] toBytes(String text) {
		return ByteCodec.stringToBytes(text);
	}

	public static String bytesToString(byte[] bytes) {
		return ByteCodec.bytesToString(bytes);
	}

	public static byte[] intToBytes(int value) {
		return ByteCodec.toBytes(value);
	}

	/** 16 random bytes **/
	public static byte[] randomKey() {
		byte[] key = new byte[16];
		random.nextBytes(key);
		return key;
	}
}
