/*
 * Feeds a list of SentenceInfos into an Android list widget, reading the count and the items
 * directly from the held list. Each row is a SentenceView that is built once and refilled by
 * updateView when it is reused.
 */
package com.fenvidor.imp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class SentenceBaseAdapter extends BaseAdapter
{
	private Context mContext;
	private ArrayList<SentenceInfos> sentenceinfos ;
	
	public SentenceBaseAdapter(Context context)
	{
		mContext = context;
	}
	
	public SentenceBaseAdapter(Context context,ArrayList<SentenceInfos> lists)
	{
		mContext = context;
		sentenceinfos = lists;
	}
	
	@Override
	public int getCount()
	{
		return sentenceinfos.size();
	}
	

	@Override
	public Object getItem(int position)
	{
		return sentenceinfos.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Row ids equal positions, so they do not stay fixed if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(sentenceinfos == null)
		{return null;}
		else 
		{
			// The reused view was created by this adapter, so casting it to SentenceView holds.
			if(convertView == null)
			{
				//初始化listviewItem布局
				convertView = new SentenceView(mContext);
				//刷新listviewItem的数据
				((SentenceView)convertView).updateView(sentenceinfos.get(position));				
			}
			else
			{
				//刷新listviewItem的数据
				((SentenceView)convertView).updateView(sentenceinfos.get(position));
			}			
			return convertView;
		}
		
	}

}
