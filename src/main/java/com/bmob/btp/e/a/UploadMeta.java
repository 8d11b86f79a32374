/*
 * Handshake data from the server after connecting. bz, nt, sn, s and ct are required and throw
 * JSONException if missing. The same JSON object is also passed to FileDescriptor, whose keys are
 * all optional.
 */
package com.bmob.btp.e.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端与服务端建立连接成功后之后的握手参数
 */
public final class UploadMeta {

	/** 上传或下载的文件信息**/
	private FileDescriptor fileInfo;
	/** 上传或下载文件的缓冲区大小**/
	private int bufferSize;
	/** 上传或下载文件时的网络类型**/
	private int netType;
	private int sequence;
	private int sign;
	/** chunkCount总共分割多少块**/
	private int chunkCount;

	public UploadMeta(JSONObject json) throws JSONException {
		this.bufferSize = json.getInt("bz");
		this.netType = json.getInt("nt");
		this.sequence = json.getInt("sn");
		this.sign = json.getInt("s");
		this.chunkCount = json.getInt("ct");
		this.fileInfo = new FileDescriptor(json);
	}
	public UploadMeta(){}
	public final FileDescriptor getFileInfo() {
		return this.fileInfo;
	}

	public final int getBufferSize() {
		return this.bufferSize;
	}

	public final int getNetType() {
		return this.netType;
	}

	public final int getSequence() {
		return this.sequence;
	}

	public final int getSign() {
		return this.sign;
	}

	public final int getChunkCount() {
		return this.chunkCount;
	}
}
