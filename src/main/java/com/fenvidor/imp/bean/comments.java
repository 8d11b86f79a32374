/*
 * A server-stored comment record that links a user and a comment text to a wordwithsentence
 * record, together with a praise count.
 */
package com.fenvidor.imp.bean;

import cn.bmob.v3.BmobObject;

public class comments extends BmobObject{
  private wordwithsentence wordwithsentence;
  private Integer praise;
  private myuser user;
  private String comment;
/**
 * The linked record is set here for saving; this class offers no getter for it.
 */
public void setWordWithSentence(wordwithsentence wordwithsentence) {
	this.wordwithsentence = wordwithsentence;
}
public Integer getPraise() {
	return praise;
}
public void setPraise(Integer praise) {
	this.praise = praise;
}
public myuser getUser() {
	return user;
}
public void setUser(myuser user) {
	this.user = user;
}
public String getComment() {
	return comment;
}
public void setComment(String comment) {
	this.comment = comment;
}
}
