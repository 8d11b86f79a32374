package com.iflytek.voiceads;

/**
 * An ad request that ended without an ad: 70400 no reply from the server, 70500 a reply that is
 * not a valid ad, any other code as the server returned it.
 */
public class AdError extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public AdError(int errorCode) {
		super("AdError " + errorCode);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
