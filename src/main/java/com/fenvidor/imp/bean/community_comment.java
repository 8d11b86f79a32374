package com.fenvidor.imp.bean;

import cn.bmob.v3.BmobObject;

/**
 * A post of the rant zone: its author, its text and its like count. like is an Integer so that an
 * update that does not set it leaves it alone.
 */
public class community_comment extends BmobObject{
	private myuser myuser;
	private String text;
	private Integer like;
	public myuser getMyuser() {
		return myuser;
	}
	public void setMyuser(myuser myuser) {
		this.myuser = myuser;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public Integer getLike() {
		return like;
	}
	public void setLike(Integer like) {
		this.like = like;
	}
}
