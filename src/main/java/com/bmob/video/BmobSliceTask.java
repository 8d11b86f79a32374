package com.bmob.video;

/**
 * A video slicing (transcoding) request for a stored file; a setting left at 0 is not sent.
 */
public final class BmobSliceTask {

	private String fileName;
	private int width;
	private int height;
	private int audioBitrate;
	private int asmp;
	private int videoBitrate;
	private int videoFps;
	private int tst;

	public BmobSliceTask(String fileName, int width, int height) {
		this.fileName = fileName;
		this.width = width;
		this.height = height;
	}

	public String getFileName() {
		return fileName;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getAudioBitrate() {
		return audioBitrate;
	}

	public int getAsmp() {
		return asmp;
	}

	public int getVideoBitrate() {
		return videoBitrate;
	}

	public int getVideoFps() {
		return videoFps;
	}

	public int getTst() {
		return tst;
	}
}
