/*
 * Bmob cloud object pairing a word with an id string; it has setters only.
 */
package com.fenvidor.imp.bean;

import cn.bmob.v3.BmobObject;

public class wordwithsentence extends BmobObject{
  private String word;
  private String id;
public void setWord(String word) {
	this.word = word;
}
public void setId(String id) {
	this.id = id;
}
}
