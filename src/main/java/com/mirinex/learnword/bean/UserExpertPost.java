package com.mirinex.learnword.bean;

import cn.bmob.v3.BmobObject;

/**
 * Bmob cloud object for a post written by a UserExpert (its author).
 */
public class UserExpertPost extends BmobObject {
	private static final long serialVersionUID = 1L;
	private String title;
	private String content;
	private Integer reader;
	private UserExpert author;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public Integer getReader() {
		return reader;
	}
}
