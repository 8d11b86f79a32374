/*
 * Bmob record that holds a feedback text together with the myuser associated with it.
 */
package com.fenvidor.imp.bean;

import cn.bmob.v3.BmobObject;

public class feedback extends BmobObject{
  private String feedbackstr;
  private myuser user;
public String getFeedbackstr() {
	return feedbackstr;
}
public void setFeedbackstr(String feedbackstr) {
	this.feedbackstr = feedbackstr;
}
public myuser getUser() {
	return user;
}
public void setUser(myuser user) {
	this.user = user;
}
}
