/*
 * Bmob record that links one myuser to one wordwithsentence entry. As a BmobObject, its two
 * references are stored with the record on the Bmob backend.
 */
package com.fenvidor.imp.bean;

import cn.bmob.v3.BmobObject;

public class favorate extends BmobObject{
  private  wordwithsentence wordwithsentence;
  private myuser myuser;
public wordwithsentence getWordwithsentence() {
	return wordwithsentence;
}
public void setWordwithsentence(wordwithsentence wordwithsentence) {
	this.wordwithsentence = wordwithsentence;
}
public myuser getMyuser() {
	return myuser;
}
public void setMyuser(myuser myuser) {
	this.myuser = myuser;
}

}
