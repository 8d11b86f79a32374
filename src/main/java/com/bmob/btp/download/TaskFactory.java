/*
 * Returns a new reply handler on each call, so requests share no handler state; both handshake
 * steps map to one class, as do GetBusiData and Extra_Address_Tracker.
 */
package com.bmob.btp.download;

import com.bmob.btp.constant.MessageType;

/**
 * Creates the handler for the frames of a message type.
 */
public final class TaskFactory {

	public static Task create(MessageType type) throws Exception {
		if (type == MessageType.Download) {
			return new DownloadTaskHandle();
		} else if (type == MessageType.UpLoad) {
			return new UploadTaskHandle();
		} else if (type == MessageType.ShakeHands_One || type == MessageType.ShakeHands_Two) {
			return new ShakeHandTaskHandle();
		} else if (type == MessageType.GetBusiData || type == MessageType.Extra_Address_Tracker) {
			return new BusiTaskHandle();
		}
		// Any other type, null included, throws IllegalArgumentException.
		throw new IllegalArgumentException("no task for " + type);
	}
}
