/*
 * Builds one community row by inflating community_comment_item inside this LinearLayout and
 * keeping references to its texts and image, so that updateView can refill the row for any record.
 * Construction also hands the share, comment and like layouts to the adapter's ViewHolder, so the
 * adapter can wire clicks without searching the view tree again.
 */
package com.community.imp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetix.learnword.R;

public class CommunityView extends LinearLayout{
	private Context mContext;
	private ImageView community_user_photo;//用户头像
	private TextView community_user_name;//用户姓名
	private TextView community_time;//评论时间
	private TextView community_user_userlike;//赞
	private TextView community_user_comments;//评论
	private LinearLayout share,comment,like;
	private  CommunityAdapter.ViewHolder viewHolder;
	public CommunityView (Context context,CommunityAdapter.ViewHolder viewHolder){
		super(context);
		mContext=context;
		initilize(context, viewHolder);
	}
	public void initilize(Context c,CommunityAdapter.ViewHolder viewHolder)
	{
		mContext=c;
		this.viewHolder=viewHolder;
		View v = LayoutInflater.from(mContext).inflate(R.layout.community_comment_item, null);
		community_user_photo=(ImageView)v.findViewById(R.id.community_user_photo);
		community_user_name=(TextView)v.findViewById(R.id.community_user_name);
		community_time=(TextView)v.findViewById(R.id.community_time);
		community_user_userlike=(TextView)v.findViewById(R.id.community_user_userlike);
		community_user_comments=(TextView)v.findViewById(R.id.community_user_comments);
		share=(LinearLayout)v.findViewById(R.id.community_share);
		comment=(LinearLayout)v.findViewById(R.id.community_comment);
		like=(LinearLayout)v.findViewById(R.id.community_like);
		// Filling the holder here is what makes the adapter's share, comment and like fields
		// non-null, and the adapter uses them right after construction.
		viewHolder.like=like;
		viewHolder.comment=comment;
		viewHolder.share=share;
		addView(v);
	}
	public void updateView(CommunityInfo communityinfo)
	{
		community_user_photo.setImageBitmap(communityinfo.getPhoto());
		community_user_name.setText(communityinfo.getUsername());
		community_time.setText(communityinfo.getTime());
		// The like count goes through string concatenation so that setText gets text, because a
		// bare int would be read as a resource id.
		community_user_userlike.setText(communityinfo.getPrise()+"");
		community_user_comments.setText(communityinfo.getComments());
	}
	public ImageView getImageView()
	{
		return community_user_photo;
	}
}
