/*
 * Builds one sentence row by inflating word_sentence_listi_tem into this LinearLayout and keeping
 * its two text views. updateView then fills those views from a SentenceInfos.
 */
package com.fenvidor.imp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetix.learnword.R;

public class SentenceView extends LinearLayout
{
	private Context mContext;

	private TextView englishtrans ;

	private TextView chinesetrans;


	public SentenceView(Context context)
	{
		super(context);
		mContext = context;
		initilize(context);
	}
	
	public void initilize(Context c)
	{
		mContext = c;
	    //listview每个item布局
		View sentenceView = LayoutInflater
				.from(mContext).inflate(R.layout.word_sentence_listi_tem, null);
		englishtrans = (TextView) sentenceView.findViewById(R.id.word_sentence_english) ;
		// Both ids must match the inflated layout, or the fields stay null.
		chinesetrans = (TextView) sentenceView.findViewById(R.id.word_sentence_chiniese) ;

		addView(sentenceView);
	}
	//更新View
	public void updateView(SentenceInfos sentenceInfo)
	{
		englishtrans.setText(sentenceInfo.getEnglishtrans());
		chinesetrans.setText(sentenceInfo.getChinesetrans());
	}
}
