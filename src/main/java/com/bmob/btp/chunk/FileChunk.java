/*
 * Mutable holder for one downloaded piece: its starting offset, declared length and byte content.
 */
package com.bmob.btp.chunk;

/**
 * 文件下载的文件块
 */
public final class FileChunk {
	/**
	 * 块起始下标
	 */
	private int offset = 0;
	
	/**
	 * 块长度
	 */
	private int chunkSize;

	/**
	 * 块数据
	 */
	private byte[] content;

	
	public final int getOffset() {
		return offset;
	}

	public final void setOffset(int offset) {
		this.offset = offset;
	}

	public final int getChunkSize() {
		return chunkSize;
	}

	public final void setChunkSize(int chunkSize) {
		this.chunkSize = chunkSize;
	}

	public final byte[] getData() {
		return content;
	}

	public final void setData(byte[] data) {
		this.content = data;
	}
	
	/**
	 * Drops the data reference and zeroes both numbers so the holder can be reused.
	 */
	public final void clear(){
		content = null;
		offset = 0;
		chunkSize = 0;
	}
}
