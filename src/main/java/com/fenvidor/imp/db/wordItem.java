package com.fenvidor.imp.db;

/**
 * One dictionary word read from unlockword.db, with one of its example sentences when the query
 * joins them.
 */
public class wordItem
{
	private String id;
	private String wordkey;
	private String translation;
	private String englishtrans;
	private String chinesetrans;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getWordkey() {
		return wordkey;
	}
	public void setWordkey(String wordkey) {
		this.wordkey = wordkey;
	}
	public String getTranslation() {
		return translation;
	}
	public void setTranslation(String translation) {
		this.translation = translation;
	}
	public void setEnglishtrans(String englishtrans) {
		this.englishtrans = englishtrans;
	}
	public void setChinesetrans(String chinesetrans) {
		this.chinesetrans = chinesetrans;
	}
}
