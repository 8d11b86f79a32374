/*
 * Bmob cloud object holding a word the user has learned and its translation; it has setters only.
 */
package com.fenvidor.imp.bean;

import cn.bmob.v3.BmobObject;

public class wordlearned extends BmobObject{
  private String word;
  private String translation;
public void setWord(String word) {
	this.word = word;
}
public void setTranslation(String translation) {
	this.translation = translation;
}
}
