/*
 * Byte codes for a download request's kind: start, resume, continue and finish.
 */
package com.bmob.btp.code;

/**
 * 下载请求的类型
 */
public final class DownloadFlag {
	public static final byte START = 0;
	public static final byte RESUME = 1;
	public static final byte CONTINUE = 2;
	public static final byte FINISH = 3;
}
