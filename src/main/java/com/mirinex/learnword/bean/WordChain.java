package com.mirinex.learnword.bean;

import cn.bmob.v3.BmobObject;

/**
 * Bmob cloud object for one word of the word-chain game and the id of the user who sent it.
 */
public class WordChain extends BmobObject {
	private static final long serialVersionUID = 1L;
	private String authorId;
	private String word;

	public WordChain() {
		super();
	}

	public WordChain(String authorId, String word) {
		this.authorId = authorId;
		this.word = word;
	}

	public String getAuthorId() {
		return authorId;
	}

	public String getWord() {
		return word;
	}
}
