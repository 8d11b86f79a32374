package com.fenvidor.imp.bean;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

/**
 * One English-corner article. id is a string ("0".."3"), so the list ordered by id matches the
 * audio clips mp1..mp4.
 */
public class news extends BmobObject{
	private String id;
	private String title;
	private String text;
	private String url;
	private BmobFile icon;
	public String getTitle() {
		return title;
	}
	public String getText() {
		return text;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public BmobFile getIcon() {
		return icon;
	}
	public void setIcon(BmobFile icon) {
		this.icon = icon;
	}
}
