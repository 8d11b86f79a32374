/*
 * Adapts a list of news records to list rows, reusing a recycled row view when one is given. Each
 * row shows the launcher icon, the record's title and a word count taken from its text. Tapping a
 * row starts EnglishText with the row position as a string extra.
 */
package com.community.scan.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvidor.imp.bean.news;
import com.melnetix.learnword.R;

import java.util.List;

/**
 * Rows of the English corner: picture, title and the article's word count. Tapping row N opens
 * EnglishText with N as its "id", as EnglishCorner does.
 */
public class EnglishCornerTabAdapter extends BaseAdapter {
	private Context mContext;
	private List<news> newsList;

	public EnglishCornerTabAdapter(Context context, List<news> newsList) {
		this.mContext = context;
		this.newsList = newsList;
	}

	@Override
	public int getCount() {
		// The list must be non-null; its size is the row count.
		return newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a slot, not a record.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing the parent with attachToRoot false applies the row's layout params without
			// adding it to the list.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.englishcorner_item, parent, false);
		}
		ImageView voaphoto = (ImageView) convertView.findViewById(R.id.voaphoto);
		TextView voatitle = (TextView) convertView.findViewById(R.id.voatitle);
		TextView voanum = (TextView) convertView.findViewById(R.id.voanum);
		news item = newsList.get(position);
		voaphoto.setImageResource(R.drawable.ic_launcher);
		voatitle.setText(item.getTitle());
		voanum.setText("共有单词： " + countWords(item.getText()) + " 个");
		// The listener is set again on every bind, so a recycled view opens the position it now
		// shows, not its old one.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, EnglishText.class);
				// A String, since EnglishText reads getStringExtra("id") and parses it.
				intent.putExtra("id", String.valueOf(position));
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	private int countWords(String text) {
		if (text == null || text.trim().length() == 0) {
			return 0;
		}
		// Splits on runs of whitespace after trimming, so " Hello   big world " gives 3. The empty
		// check above is needed because splitting an empty string gives one element.
		return text.trim().split("\\s+").length;
	}
}
