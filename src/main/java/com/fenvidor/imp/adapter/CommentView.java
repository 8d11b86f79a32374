/*
 * Builds one comment row by inflating the item layout into this LinearLayout and keeping
 * references to its five widgets. updateView later copies one CommentsInfos into those widgets.
 * Construction must finish before updateView is called, because the widget fields are set only by
 * initilize.
 */
package com.fenvidor.imp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetix.learnword.R;

public class CommentView extends LinearLayout
{
	private Context mContext;
	/**
	 * 用户头像
	 */
	private ImageView comment_user_photo ;
	/**
	 * 用户名称
	 */
	private TextView comment_user_name ;
	private TextView current_time;
	private TextView comment_user_comments ;
	private TextView comment_user_userlike;

	public CommentView(Context context)
	{
		super(context);
		mContext = context;
		initilize(context);
	}
	
	public void initilize(Context c)
	{
		mContext = c;
	    //listview每个item布局
		View commentView = LayoutInflater
				.from(mContext).inflate(R.layout.word_community_list_item, null);
		// These ids must exist in word_community_list_item; otherwise findViewById returns null
		// and updateView fails on that field.
		comment_user_photo = (ImageView) commentView.findViewById(R.id.comment_user_photo) ;
		comment_user_name = (TextView) commentView.findViewById(R.id.comment_user_name) ;
		current_time = (TextView) commentView.findViewById(R.id.current_time);	
		comment_user_userlike = (TextView)commentView.findViewById(R.id.comment_user_userlike) ;
		comment_user_comments= (TextView)commentView.findViewById(R.id.comment_user_comments);
		addView(commentView);
	}
	//更新View
	public void updateView(CommentsInfos commentInfo)
	{
		// All five widgets are overwritten on every call, so a reused row keeps nothing from its
		// previous comment. The photo arrives as a Bitmap.
		comment_user_photo.setImageBitmap(commentInfo.getPhoto());
		comment_user_name.setText(commentInfo.getUsername());
		current_time.setText(commentInfo.getTime());
		comment_user_userlike.setText(commentInfo.getPrise());
		comment_user_comments.setText(commentInfo.getComments());
	}
}
