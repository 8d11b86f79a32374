/*
 * Holds one comment as a Bmob cloud object, with its text, the UserExpertPost it belongs to and
 * the myuser who wrote it, through plain getters and setters.
 */
package com.mirinex.learnword.bean;

import cn.bmob.v3.BmobObject;

import com.fenvidor.imp.bean.myuser;

public class ExpertComment extends BmobObject{
	private static final long serialVersionUID = 1L;
	private String content;
	private UserExpertPost post;
	private myuser user;
	
	public UserExpertPost getPost() {
		return post;
	}
	public void setPost(UserExpertPost post) {
		this.post = post;
	}
	public myuser getUser() {
		return user;
	}
	public void setUser(myuser user) {
		this.user = user;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	

}
