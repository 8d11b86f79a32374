/*
 * Provides byte-level transforms for ad traffic: it decodes Base64 text into a UTF-8 string, and
 * it gzip-compresses a payload and then XOR-masks every byte with a fixed constant.
 */
package com.iflytek.voiceads.utils;

import android.os.Build;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPOutputStream;

public class Codec {

	public static String decodeBase64(String adData){

		String s = null;
		try {
			// Returns null only when UTF-8 is reported unsupported; malformed Base64 throws
			// IllegalArgumentException out of this method.
			s = new String(Base64.decode(adData, Base64.DEFAULT), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return s;
	}
	/**
	 * 数据压缩
	 */
	public static byte[] compress(byte[] data) {
		byte[] res = null;
		byte[] output = null;
		GZIPOutputStream gzip = null;
		// Null input, or an IOException during compression, gives a null result instead of an
		// empty array.
		if (data != null) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			try {
				// 使用默认缓冲区大小创建新的输出流
				gzip = new GZIPOutputStream(os);
				// 写入输出流
				gzip.write(data);
				// 3.完成此内容
				gzip.finish();
				// 5.在4.4版本以下调用
				if (Build.VERSION.SDK_INT < 19) {
					gzip.flush();
				}
				// 4.生成压缩后的byte数组
				output = os.toByteArray();
				// 异或压缩数组
				res = new byte[output.length];
				for (int i = 0; i < res.length; i++) {
					res[i] = (byte) (output[i] ^ 0x05);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// 6.关闭流
				try {
					if (gzip != null) {
						gzip.close();
					}
					if (os != null) {
						os.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		return res;
	}

}
