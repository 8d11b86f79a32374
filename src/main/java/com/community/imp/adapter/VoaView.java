/*
 * Builds one row by inflating englishcorner_item inside this LinearLayout and keeping its photo,
 * title and number views. updateView overwrites all three from a VoaInfo, so the same view can be
 * refilled for any record as rows are recycled.
 */
package com.community.imp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetix.learnword.R;

public class VoaView extends LinearLayout{
	private Context mContext;
	private ImageView voaphoto;
	private TextView voatitle;
	private TextView voanum;
	private VoaAdapter.ViewHolder viewHolder;
	public  VoaView(Context context,VoaAdapter.ViewHolder viewHolder){
		super(context);
		mContext=context;
		initilize(context, viewHolder);
	}
	private void initilize(Context c,VoaAdapter.ViewHolder viewHolder)
	{
		mContext=c;
		this.viewHolder=viewHolder;
		// A new item is inflated for each VoaView, so each row owns its own child views.
		View v = LayoutInflater.from(mContext).inflate(R.layout.englishcorner_item, null);
		voaphoto=(ImageView)v.findViewById(R.id.voaphoto);
		voatitle=(TextView)v.findViewById(R.id.voatitle);
		voanum=(TextView)v.findViewById(R.id.voanum);
		addView(v);
	}
	public void updateView(VoaInfo voainfo)
	{
		voaphoto.setImageBitmap(voainfo.getPhoto());
		voatitle.setText(voainfo.getTitle());
		voanum.setText(voainfo.getNum());
	}
}
