/*
 * Immutable holder of four values for a batch upload record; the getters return them exactly as
 * they were passed to the constructor.
 */
package com.bmob.btp.protocol.message;

/**
 * 批量上传记录的来源, BatchUploadTaskRequest把四个值依次写入eid, et, ef, ft
 */
public final class UploadSource {

	private long fileName;
	/**
	 * A short, so only values from -32768 to 32767 can be held.
	 */
	private short fileSize;
	private long fileType;
	private String userData;

	public UploadSource(long fileName, short fileSize, long fileType, String userData) {
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.fileType = fileType;
		this.userData = userData;
	}

	public final long getFileName() {
		return fileName;
	}

	public final short getFileSize() {
		return fileSize;
	}

	public final long getFileType() {
		return fileType;
	}

	public final String getUserData() {
		return userData;
	}
}
