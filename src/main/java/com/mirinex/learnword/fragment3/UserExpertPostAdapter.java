/*
 * Binds UserExpertPost items to list rows and makes each row open ExpertPostActivity for its post.
 * The constructor keeps the caller's list by reference. A row click passes only the post's object
 * id, under the "id" extra.
 */
package com.mirinex.learnword.fragment3;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirinex.learnword.bean.UserExpertPost;
import com.melnetix.learnword.R;

import java.util.List;

/**
 * Rows of an expert's posts (title, start of the text, date, readers); a row opens the post.
 */
public class UserExpertPostAdapter extends BaseAdapter {
	private Context context;
	private List<UserExpertPost> list;

	public UserExpertPostAdapter(Context context, List<UserExpertPost> list) {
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
		if (view == null) {
			view = View.inflate(context, R.layout.list_item_expert_post, null);
		}
		// final lets the click listener below capture the post for this position.
		final UserExpertPost post = list.get(position);
		((TextView) view.findViewById(R.id.tv_title)).setText(post.getTitle());
		((TextView) view.findViewById(R.id.tv_content)).setText(post.getContent());
		((TextView) view.findViewById(R.id.tv_time)).setText(post.getCreatedAt());
		((TextView) view.findViewById(R.id.tv_reader)).setText("阅读量：" + post.getReader());
		// The listener is set again on every bind, so a recycled row opens the post now at its
		// position, not the one it first showed.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ExpertPostActivity.class);
				intent.putExtra("id", post.getObjectId());
				context.startActivity(intent);
			}
		});
		return view;
	}
}
