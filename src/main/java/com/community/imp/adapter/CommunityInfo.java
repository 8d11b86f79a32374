package com.community.imp.adapter;

import android.graphics.Bitmap;

/**
 * One row of a community list: the poster's avatar and name, the post time, its text and its like
 * count.
 */
public class CommunityInfo {
	private Bitmap photo;
	private String username;
	private String time;
	private String comments;
	private Integer prise;
	public Bitmap getPhoto() {
		return photo;
	}
	public void setPhoto(Bitmap photo) {
		this.photo = photo;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public Integer getPrise() {
		return prise;
	}
	public void setPrise(Integer prise) {
		this.prise = prise;
	}
}
