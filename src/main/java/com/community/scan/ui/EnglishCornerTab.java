/*
 * Shows the same news records as a plain list. It queries them ordered by id, reading the cache
 * first when one exists, and passes the raw result list to EnglishCornerTabAdapter. newInstance
 * stores the title argument. No item click handling is set here.
 */
package com.community.scan.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.fenvidor.imp.bean.news;
import com.melnetix.learnword.R;

import java.util.List;

public class EnglishCornerTab extends Fragment{
	private Context mContext;
	private ListView englishlist;
	private EnglishCornerTabAdapter adapter;

	private View view;
	private ImageView theone;
	public static final String BUNDLE_TITLE = "title";

	ProgressDialog dialog = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 // The layout is shared with EnglishCorner, so the same view ids are looked up.
		 view=inflater.inflate(R.layout.englishcorner, null);
		mContext = getActivity();
		initviews(view);
		initData();
		return view;
	}
	public static EnglishCornerTab newInstance(String title) {
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_TITLE, title);
		EnglishCornerTab fragment = new EnglishCornerTab();
		fragment.setArguments(bundle);
		return fragment;
	}
	private void initviews(View view) {
		theone=(ImageView) view.findViewById(R.id.theone);
		englishlist=(ListView) view.findViewById(R.id.englishvoa);
	}
	private void initData() {
		BmobQuery<news> query=new BmobQuery<news>();
		// Cache first if news results were cached before, otherwise network only, the same rule
		// EnglishCorner uses.
		boolean isCache = query.hasCachedResult(getActivity(), news.class);
		if (isCache) {
			query.setCachePolicy(BmobQuery.CachePolicy.CACHE_ELSE_NETWORK); 
		}
		else{
			query.setCachePolicy(BmobQuery.CachePolicy.NETWORK_ONLY);
		}
		query.order("id");
		query.findObjects(getActivity(), new FindListener<news>(){

			@Override
			public void onError(int code, String msg) {
				Toast.makeText(mContext, "抱歉，请检查网络", Toast.LENGTH_LONG).show();
			}
			@Override
			public void onSuccess(List<news> list) {

				// The whole result list goes to the adapter as is, so an empty result gives an
				// empty list. On error no adapter is set.
				adapter=new EnglishCornerTabAdapter(mContext,list);
				englishlist.setAdapter(adapter);

			}
		});
	}
}
