/*
 * Holds a player's user id, name and icon (a Bmob file reference) through plain getters and
 * setters; no field is checked or derived.
 */
package com.mirinex.learnword.fragment2;

import cn.bmob.v3.datatype.BmobFile;

/**
 * Name and icon of a word-chain player, kept by user id.
 */
public class PlayerBean {
	private String userid;
	private BmobFile usericon;
	private String username;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public BmobFile getUsericon() {
		return usericon;
	}

	public void setUsericon(BmobFile usericon) {
		this.usericon = usericon;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
