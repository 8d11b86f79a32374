/*
 * Parses one list entry's size from JSON; a missing or non-numeric fz makes the constructor throw
 * JSONException.
 */
package com.bmob.btp.e.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件列表中的一个文件: 它的大小(fz)
 */
public final class ListItem {

	private long fileSize;

	public ListItem(JSONObject json) throws JSONException {
		this.fileSize = json.getLong("fz");
	}

	public final long getFileSize() {
		return fileSize;
	}
}
