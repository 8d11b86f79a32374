/*
 * Describes the file to upload. serialize sends its name, size and type, while the getters also
 * serve UploadTaskHandle, which reads the chunks from filePath.
 */
package com.bmob.btp.protocol.message;

import com.bmob.btp.e.a.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传文件的握手请求 {"fn","fz","ft"}, 本地路径不发送
 */
public final class UploadHandshakeRequest extends BaseRequest {

	private static final long serialVersionUID = 1L;
	private String fileName;
	private long fileSize;
	private int fileType;
	/**
	 * Serves as the TransferDb key for the upload record and as the file the chunks are read from.
	 */
	private String filePath;

	public UploadHandshakeRequest(String fileName, long fileSize, int fileType, String filePath) {
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.fileType = fileType;
		this.filePath = filePath;
	}

	@Override
	public final byte[] serialize() {
		try {
			JSONObject json = new JSONObject();
			json.put("fn", fileName);
			json.put("fz", fileSize);
			json.put("ft", fileType);
			return cn.bmob.v3.util.codec.ByteUtil.toBytes(json.toString());
		} catch (JSONException e) {
			return cn.bmob.v3.util.codec.ByteUtil.toBytes("");
		}
	}

	public final String getFileName() {
		return fileName;
	}

	public final long getFileSize() {
		// Bounds the last chunk: UploadTaskHandle sends at most fileSize minus that chunk's offset
		// in bytes.
		return fileSize;
	}

	public final String getFilePath() {
		return filePath;
	}
}
