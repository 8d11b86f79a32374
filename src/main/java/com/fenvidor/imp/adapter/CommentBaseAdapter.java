/*
 * Feeds a list of CommentsInfos into an Android list widget. The count and the items come straight
 * from the held list. Each row is a CommentView that is built once and then refilled through
 * updateView whenever the list reuses it.
 */
package com.fenvidor.imp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class CommentBaseAdapter extends BaseAdapter
{
	private Context mContext;
	private ArrayList<CommentsInfos> commentsinfos ;
	
	public CommentBaseAdapter(Context context)
	{
		mContext = context;
	}
	
	public CommentBaseAdapter(Context context,ArrayList<CommentsInfos> lists)
	{
		mContext = context;
		commentsinfos = lists;
	}
	
	@Override
	public int getCount()
	{
		return commentsinfos.size();
	}
	

	@Override
	public Object getItem(int position)
	{
		return commentsinfos.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are simply positions, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(commentsinfos == null)
		{return null;}
		else 
		{
			// Only this adapter creates rows, so a reused view is always a CommentView and the
			// cast below holds.
			if(convertView == null)
			{
				//初始化listviewItem布局
				convertView = new CommentView(mContext);
				//刷新listviewItem的数据
				((CommentView)convertView).updateView(commentsinfos.get(position));				
			}
			else
			{
				//刷新listviewItem的数据
				((CommentView)convertView).updateView(commentsinfos.get(position));
			}			
			return convertView;
		}
		
	}

}
