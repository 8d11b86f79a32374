package com.community.imp.adapter;

import android.graphics.Bitmap;

/**
 * One row of the English-corner list: picture, title and a word-count text.
 */
public class VoaInfo {
	private Bitmap photo;
	private String title;
	private String num;
	public Bitmap getPhoto() {
		return photo;
	}
	public void setPhoto(Bitmap photo) {
		this.photo = photo;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
}
