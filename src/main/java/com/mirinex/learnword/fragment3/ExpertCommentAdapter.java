/*
 * Adapts a list of ExpertComment objects to list rows. The constructor keeps the caller's list by
 * reference, so changes to that list show once the list view is refreshed.
 */
package com.mirinex.learnword.fragment3;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.v3.datatype.BmobFile;

import com.mirinex.learnword.bean.ExpertComment;
import com.fenvidor.imp.bean.myuser;
import com.melnetix.learnword.R;

import java.util.List;

/**
 * Rows of a post's comments: the commenter's icon and name, the comment, and when it was written.
 */
public class ExpertCommentAdapter extends BaseAdapter {
	private Context context;
	private List<ExpertComment> list;

	public ExpertCommentAdapter(Context context, List<ExpertComment> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Rows are reused; a new row is inflated with no parent. The four child views are looked
		// up again on every call.
		if (view == null) {
			view = View.inflate(context, R.layout.list_item_comment, null);
		}
		ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
		TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
		TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
		ExpertComment comment = list.get(position);
		myuser user = comment.getUser();
		// A comment with no user skips the icon and name. An icon is loaded only when the user has
		// one, through the Bmob file's loadImage into the row's image view.
		if (user != null) {
			BmobFile icon = user.getIcon();
			if (icon != null) {
				icon.loadImage(context, ivIcon);
			}
			tvName.setText(user.getUsername());
		}
		tvContent.setText(comment.getContent());
		// The creation time is shown as the string the Bmob object returns, without formatting.
		tvTime.setText(comment.getCreatedAt());
		return view;
	}
}
