/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e.ads): banner size in dp.
 */
package com.qq.e.ads;

public class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);

	private final int width;
	private final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
