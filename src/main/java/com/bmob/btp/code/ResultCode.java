/*
 * Result codes, each with a numeric value and a default message. fromValue maps a value back by
 * scanning every constant, and getMessage turns a null lookup into "unknown error".
 */
package com.bmob.btp.code;

/**
 * 结果码: 服务端的原始码加上30000, SDK自身的错误码在此范围之外
 */
public enum ResultCode {
	Success(30000, "success"),
	FILE_NOT_FOUND(30001, "file not found"),
	BAD_REQUEST(30002, "bad request"),
	NOT_AUTHENTICATED(30003, "not authenticated"),
	SDK_ERROR_PARSE_EXCEPTION(9001, "parse error"),
	SDK_ERROR_CONNECT_SOCKET_FAIL(9002, "socket connection failed"),
	SDK_ERROR_FILE_NOT_FOUND(9003, "local file not found");

	private final int value;
	private final String message;

	private ResultCode(int value, String message) {
		this.value = value;
		this.message = message;
	}

	public int getValue() {
		return value;
	}

	/** null if no code has this value **/
	public static ResultCode fromValue(int value) {
		// Example: 30002 gives BAD_REQUEST, while 30005 matches nothing and gives null, so
		// getMessage returns "unknown error".
		for (ResultCode code : values()) {
			if (code.value == value) {
				return code;
			}
		}
		return null;
	}

	public static String getMessage(ResultCode code) {
		return code == null ? "unknown error" : code.message;
	}
}
