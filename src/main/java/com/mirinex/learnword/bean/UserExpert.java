package com.mirinex.learnword.bean;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.datatype.BmobRelation;

/**
 * Bmob cloud object for an expert shown in the community grid; likes holds the users who liked,
 * likesNum their count (an Integer, so an update that does not set it leaves it alone).
 */
public class UserExpert extends BmobObject {
	private static final long serialVersionUID = 1L;
	private String name;
	private String desc;
	private String location;
	private String company;
	private BmobFile icon;
	private BmobRelation likes;
	private Integer likesNum;

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getLocation() {
		return location;
	}

	public String getCompany() {
		return company;
	}

	public BmobFile getIcon() {
		return icon;
	}

	public void setLikes(BmobRelation likes) {
		this.likes = likes;
	}

	public Integer getLikesNum() {
		return likesNum;
	}

	public void setLikesNum(int likesNum) {
		this.likesNum = likesNum;
	}
}
