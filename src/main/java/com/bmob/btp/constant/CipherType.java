/*
 * The two cipher choices, AES and DES, as an enum.
 */
package com.bmob.btp.constant;

public enum CipherType {
	AES, DES
}
