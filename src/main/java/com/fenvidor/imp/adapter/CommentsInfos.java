/*
 * Holds one displayed comment: avatar, user name, time text, like count and comment text, with a
 * getter and setter for each.
 */
package com.fenvidor.imp.adapter;

import android.graphics.Bitmap;

public class CommentsInfos
{
	private Bitmap photo;
	private String username;
	private String time;
	/**
	 * The like count is kept as text here, unlike the Integer counts of the server records.
	 */
	private String prise;
	private String comments;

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

	public String getPrise() {
		return prise;
	}

	public void setPrise(String prise) {
		this.prise = prise;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}
}
