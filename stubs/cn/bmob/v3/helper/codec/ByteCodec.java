/*
 * Stand-in for the Bmob SDK's byte codec (cn.bmob.v3.helper.codec.ByteCodec), the members the file
 * transfer client calls: little-endian numbers and UTF-8 text.
 */
package cn.bmob.v3.helper.codec;

import java.nio.charset.Charset;

public final class ByteCodec {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/** little-endian, 2 bytes **/
	public static byte[] toBytes(short value) {
		return new byte[] { (byte) value, (byte) (value >> 8) };
	}

	/** little-endian, 4 bytes **/
	public static byte[] toBytes(int value) {
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}

	/** little-endian, 1 to 4 bytes; unsigned below 4 bytes **/
	public static int toInt(byte[] bytes) {
		int value = 0;
		for (int i = Math.min(bytes.length, 4) - 1; i >= 0; i--) {
			value = (value << 8) | (bytes[i] & 0xFF);
		}
		return value;
	}

	public static byte[] stringToBytes(String text) {
		return text.getBytes(UTF_8);
	}

	public static String bytesToString(byte[] bytes) {
		return new String(bytes, UTF_8);
	}
}
