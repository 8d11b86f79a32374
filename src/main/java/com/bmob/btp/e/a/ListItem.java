package com.bmob.btp.e.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件列表中的一个文件: 文件描述和大小(fz)
 */
public final class ListItem {

	private FileDescriptor fileInfo;
	private long fileSize;

	public ListItem(JSONObject json) throws JSONException {
		this.fileInfo = new FileDescriptor(json);
		this.fileSize = json.getLong("fz");
	}

	public final FileDescriptor getFileInfo() {
		return fileInfo;
	}

	public final long getFileSize() {
		return fileSize;
	}
}
