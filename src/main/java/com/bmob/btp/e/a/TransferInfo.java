/*
 * Handshake parameters read from the server's JSON. The keys bz, nt, fz, ft and ct are all
 * required. DownloadTaskHandle uses them to size chunk slots (bufferSize), to choose a 2- or 4-byte chunk
 * sequence field (nodeCount 0 or 1), and to judge progress and the last chunk.
 */
package com.bmob.btp.e.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端与服务端的握手成功之后的参数
 * 
 */
public final class TransferInfo {
	/**分块BUFFER大小**/
	private int bufferSize;
	
	private int nodeCount;
    
	/**文件总长**/
	private long fileSize;
    
	/**文件类型**/
	private int fileType;
	
	/**文件下载总块数**/
	private int chunkCount;
    
    public TransferInfo(JSONObject json) throws JSONException {
		this.bufferSize = json.getInt("bz");
		this.nodeCount = json.getInt("nt");
		this.fileSize = json.getLong("fz");
		this.fileType = json.getInt("ft");
		this.chunkCount = json.getInt("ct");
	}
    public TransferInfo(){
    	super();
    }
    
    public final int getBufferSize() {
		return this.bufferSize;
	}

	public final int getNodeCount() {
		return this.nodeCount;
	}

	public final long getFileSize() {
		return this.fileSize;
	}

	public final int getFileType() {
		return this.fileType;
	}

	public final int getChunkCount() {
		return this.chunkCount;
	}
}
