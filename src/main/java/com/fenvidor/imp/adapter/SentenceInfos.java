/*
 * Holds one example sentence as an English text and a Chinese text, which SentenceView shows
 * together in a single row.
 */
package com.fenvidor.imp.adapter;

public class SentenceInfos
{
	private String chinesetrans;
	private String englishtrans;
	  public String getEnglishtrans() {
		return englishtrans;
	}

	public void setEnglishtrans(String englishtrans) {
		this.englishtrans = englishtrans;
	}

	public String getChinesetrans() {
		return chinesetrans;
	}

	public void setChinesetrans(String chinesetrans) {
		this.chinesetrans = chinesetrans;
	}

	 
}
