/*
 * Extends the Bmob user with extra profile fields: an integral counter, two strings, an icon file
 * with a separate url and name, and a daka count. Each field has a plain getter and setter.
 */
package com.fenvidor.imp.bean;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;

public class myuser extends BmobUser{
	/**
	 * This field is boxed, so it stays null until it is set, unlike daka, which defaults to 0.
	 */
	private Integer integral;//用户积分
    private String userstring;
    private String  useradr;
    /**
     * fileurl and filename are stored separately from this BmobFile and are not derived from it
     * here.
     */
    private BmobFile icon;//用户头像
    private String fileurl;
    private String filename;
	private int daka;
	public int getDaka() {
		return daka;
	}
	public void setDaka(int daka) {
		this.daka = daka;
	}
    public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getFileurl() {
		return fileurl;
	}
	public void setFileurl(String fileurl) {
		this.fileurl = fileurl;
	}
	public BmobFile getIcon() {
		return icon;
	}
	public void setIcon(BmobFile icon) {
		this.icon = icon;
	}
	public String getUserstring() {
		return userstring;
	}
	public void setUserstring(String userstring) {
		this.userstring = userstring;
	}
	public String getUseradr() {
		return useradr;
	}
	public void setUseradr(String useradr) {
		this.useradr = useradr;
	}
	public Integer getIntegral() {
		return integral;
	}
	public void setIntegral(Integer integral) {
		this.integral = integral;
	}
}
