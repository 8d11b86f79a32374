/*
 * Shows the rant zone's posts and lets a signed-in user add posts and like them. loadPosts fetches
 * every post with its author included, newest first, and then either shows a message or passes the
 * list to showPosts. showPosts builds CommunityInfo rows, sets a CommunityAdapter and downloads
 * the avatars on a background thread. comments and communityInfos are index-aligned, and like
 * relies on this to map a row position to its stored post.
 */
package com.community.scan.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.alnemex.person.imp.LoginActivity;
import com.community.imp.adapter.CommunityAdapter;
import com.community.imp.adapter.CommunityInfo;
import com.fenvidor.imp.bean.community_comment;
import com.fenvidor.imp.bean.myuser;
import com.melnetix.learnword.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Rant zone: every user's posts, newest first, with their avatars. A signed-in user writes a post
 * and likes posts; a signed-out user is sent to LoginActivity instead.
 */
public class FragmentTucao extends Fragment {
	public static final String BUNDLE_TITLE = "title";
	private Context mContext;
	private LinearLayout listLayout;
	private ListView listView;
	private LinearLayout errorLayout;
	private TextView errorString;
	private EditText postText;
	private Button postButton;
	/**
	 * Server records in display order; entry i backs row i of communityInfos.
	 */
	private List<community_comment> comments = new ArrayList<community_comment>();
	private ArrayList<CommunityInfo> communityInfos = new ArrayList<CommunityInfo>();
	private CommunityAdapter adapter;

	public static FragmentTucao newInstance(String title) {
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_TITLE, title);
		FragmentTucao fragment = new FragmentTucao();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.community_comment_list, null);
		mContext = getActivity();
		listLayout = (LinearLayout) view.findViewById(R.id.fragment3listviewll);
		listView = (ListView) view.findViewById(R.id.lv_community);
		errorLayout = (LinearLayout) view.findViewById(R.id.fragment3error);
		errorString = (TextView) view.findViewById(R.id.fragment3errorstring);
		postText = (EditText) view.findViewById(R.id.edit_text_out);
		postButton = (Button) view.findViewById(R.id.button_send);
		postButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				post();
			}
		});
		// Posts are fetched each time the view is created.
		loadPosts();
		return view;
	}

	private void loadPosts() {
		BmobQuery<community_comment> query = new BmobQuery<community_comment>();
		// include fetches each author's record with the post, so getMyuser() in showPosts has a
		// username and an icon to read.
		query.include("myuser");
		// The leading minus sorts in descending order, so the newest post comes first.
		query.order("-createdAt");
		query.findObjects(mContext, new FindListener<community_comment>() {
			@Override
			public void onSuccess(List<community_comment> object) {
				// An empty result gets its own invitation message, distinct from the network error
				// text.
				if (object.size() == 0) {
					showError("还没有人吐槽哦，快来抢沙发吧~");
				} else {
					showPosts(object);
				}
			}

			@Override
			public void onError(int code, String msg) {
				showError("吐槽加载失败，请检查网络后重试");
			}
		});
	}

	private void showError(String text) {
		listLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
		errorString.setText(text);
	}

	/**
	 * Rows as on the profile page; the launcher icon stands in for each avatar until the avatars,
	 * fetched by URL on a worker thread, arrive.
	 */
	private void showPosts(List<community_comment> object) {
		errorLayout.setVisibility(View.GONE);
		listLayout.setVisibility(View.VISIBLE);
		// Both lists are replaced rather than cleared, so an avatar thread from an earlier load
		// keeps writing only to its own old rows.
		comments = object;
		communityInfos = new ArrayList<CommunityInfo>();
		// Decoded once, and this one Bitmap is shared as the placeholder for every row.
		Bitmap ic_launcher = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		final List<String> urls = new ArrayList<String>();
		for (int i = 0; i < object.size(); i++) {
			community_comment c = object.get(i);
			CommunityInfo info = new CommunityInfo();
			info.setPhoto(ic_launcher);
			// Every post needs an included author, since its name and icon are read here.
			info.setUsername(c.getMyuser().getUsername());
			info.setComments(c.getText());
			info.setPrise(c.getLike());
			info.setTime(c.getCreatedAt());
			communityInfos.add(info);
			BmobFile icon = c.getMyuser().getIcon();
			// A null entry for a user without an icon keeps urls index-aligned with the rows.
			urls.add(icon == null ? null : icon.getUrl());
		}
		adapter = new CommunityAdapter(mContext, communityInfos, mListener);
		listView.setAdapter(adapter);
		// Captured so that this load's thread updates the rows it started with, even after a later
		// load replaces communityInfos.
		final ArrayList<CommunityInfo> rows = communityInfos;
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < urls.size(); i++) {
					// Downloads run one after another on this thread. A null URL or a failed
					// download leaves that row with the launcher icon.
					final Bitmap bitmap = urls.get(i) == null ? null : returnBitmap(urls.get(i));
					if (bitmap != null) {
						final CommunityInfo info = rows.get(i);
						// The bitmap swap and the adapter refresh are posted to the UI thread,
						// because list adapters must be changed there.
						listView.post(new Runnable() {
							@Override
							public void run() {
								info.setPhoto(bitmap);
								adapter.notifyDataSetChanged();
							}
						});
					}
				}
			}
		}).start();
	}

	/**
	 * Returns null when the request throws IOException or when the stream cannot be decoded as an
	 * image.
	 */
	private Bitmap returnBitmap(String url) {
		Bitmap bitmap = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * A new post {author, text, no likes yet}, then the list is loaded again.
	 */
	private void post() {
		// A signed-out user is sent to log in, and nothing is saved.
		myuser user = BmobUser.getCurrentUser(mContext, myuser.class);
		if (user == null) {
			startActivity(new Intent(mContext, LoginActivity.class));
			return;
		}
		// Trimming first makes whitespace-only input count as empty.
		final String text = postText.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			Toast.makeText(mContext, "吐槽内容不能为空哦", Toast.LENGTH_SHORT).show();
			return;
		}
		community_comment c = new community_comment();
		c.setMyuser(user);
		c.setText(text);
		// Starts at 0, so like can add 1 to the count.
		c.setLike(0);
		c.save(mContext, new SaveListener() {
			@Override
			public void onSuccess() {
				postText.setText("");
				Toast.makeText(mContext, "吐槽成功", Toast.LENGTH_SHORT).show();
				// Reloads so that the new post appears first, with its server-assigned creation
				// time.
				loadPosts();
			}

			@Override
			public void onFailure(int code, String msg) {
				Toast.makeText(mContext, "吐槽失败" + msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Adds one like to the post at position: only the like column is updated.
	 */
	private void like(final int position, final View v) {
		if (BmobUser.getCurrentUser(mContext, myuser.class) == null) {
			startActivity(new Intent(mContext, LoginActivity.class));
			return;
		}
		final community_comment c = comments.get(position);
		// Computed from the local count, so 4 becomes 5; the server gets this number as its new
		// value.
		final int likes = c.getLike() + 1;
		// A fresh object sends only the fields set on it, and the loaded post supplies the object
		// id to update.
		community_comment change = new community_comment();
		change.setLike(likes);
		change.update(mContext, c.getObjectId(), new UpdateListener() {
			@Override
			public void onSuccess() {
				// Local copies change only after the server accepts, which keeps comments,
				// communityInfos and the server in step.
				c.setLike(likes);
				communityInfos.get(position).setPrise(likes);
				adapter.notifyDataSetChanged();
				// The praise animation plays on the tapped like view.
				v.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.praise));
			}

			@Override
			public void onFailure(int code, String msg) {
				Toast.makeText(mContext, "点赞失败" + msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Routes row buttons by view id. Share and comment only show a toast, and like goes through
	 * the sign-in check in like.
	 */
	private CommunityAdapter.MyClickListener mListener = new CommunityAdapter.MyClickListener() {
		@Override
		public void myOnClick(int position, View v) {
			switch (v.getId()) {
			case R.id.community_share:
				Toast.makeText(mContext, "分享", Toast.LENGTH_SHORT).show();
				break;
			case R.id.community_comment:
				Toast.makeText(mContext, "评论", Toast.LENGTH_SHORT).show();
				break;
			case R.id.community_like:
				like(position, v);
				break;
			default:
				break;
			}
		}
	};
}
