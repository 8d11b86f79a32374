/*
 * Message types with their wire values; fromValue scans every constant and returns null for an
 * unknown value such as 7.
 */
package com.bmob.btp.constant;

/**
 * 数据包的消息类型(帧头第5个字节)
 */
public enum MessageType {
	ShakeHands_One(1), ShakeHands_Two(2), UpLoad(3), Download(4), GetBusiData(5), Extra_Address_Tracker(6);

	private final int value;

	private MessageType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/** null if no type has this value **/
	public static MessageType fromValue(int value) {
		for (MessageType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return null;
	}
}
