/*
 * Shows a list of news records, fetched ordered by id. Each record becomes a VoaInfo row with one
 * shared launcher icon, a fixed word-count text and the record's title, shown through VoaAdapter.
 * Tapping row N opens EnglishText with N as a string id extra. Other helpers: upload sends an
 * avatar image from external storage and writes the returned URL and file to a news object;
 * returnBitmap downloads a bitmap; MyThread and MyHandler pass a message whose handling reruns
 * initDatas.
 */
package com.community.scan.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.FindListener;

import com.bmob.BmobProFile;
import com.bmob.btp.callback.UploadListener;
import com.community.imp.adapter.CommunityAdapter;
import com.community.imp.adapter.VoaAdapter;
import com.community.imp.adapter.VoaInfo;
import com.fenvidor.imp.bean.myuser;
import com.fenvidor.imp.bean.news;
import com.melnetix.learnword.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class EnglishCorner extends Fragment{
	
	private View view;
	private Context mContext;
	private ListView englishlist;
	private BmobUser user;
	private ImageView theone;
	
	/**
	 * Rows for the list adapter. initDatas replaces this list and the query callback appends to
	 * it.
	 */
	private ArrayList<VoaInfo> voaInfos ;
	private VoaAdapter voaAdapter;
	public static final String BUNDLE_TITLE="title";
	private String mTitle="DefaultValue";
	/**
	 * Shared between upload and its listener callbacks, which update and dismiss it.
	 */
	ProgressDialog dialog = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.englishcorner, null);
		mContext = getActivity();
		user =BmobUser.getCurrentUser(getActivity(), myuser.class);
		initviews(view);
		initDatas();
		return view;
	}
	private void initviews(View view) {
		theone=(ImageView) view.findViewById(R.id.theone);
		englishlist=(ListView) view.findViewById(R.id.englishvoa);
	}

	/**
	 * Must run after initviews, because it sets a listener on englishlist.
	 */
	private void initDatas() {
		// A fresh list is made on every run, so a reload from MyHandler starts from no rows before
		// LoadDatas appends.
		voaInfos=new ArrayList<VoaInfo>();
		LoadDatas();
		englishlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), EnglishText.class);
				// The row position is sent as the id, so the first row sends "0". EnglishText uses
				// this string both to pick the audio clip and to query the record with that id.
				intent.putExtra("id", position+"");
				startActivity(intent);
				
			}
		});
	}

	private void upload(){

		File tmpDir = new File(Environment.getExternalStorageDirectory() + "/ciyi");
		// For a user object id of abc, the path is the external storage root plus
		// /ciyi/avaterabc.png.
		String picPath = tmpDir.getAbsolutePath() + "/" + "avater" + user.getObjectId() + ".png";
		@SuppressWarnings("unused")
		BmobFile picture = new BmobFile(new File(picPath));
		dialog = new ProgressDialog(getActivity());
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setTitle("上传中...");
		dialog.setIndeterminate(false);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// Each progress ratio reported by the upload goes straight into the horizontal dialog.
		BmobProFile.getInstance(getActivity()).upload(picPath, new UploadListener() {

			@Override
			public void onSuccess(String fileName, String url, BmobFile file) {
				dialog.dismiss();
				news item=new news();
				item.setUrl(url);
				item.setIcon(file);
				// The URL and file are set on a newly built news object before update is called on
				// it.
				item.update(getActivity());
				
			}
			@Override
			public void onProgress(int ratio) {
				dialog.setProgress(ratio);
			}

			@Override
			public void onError(int statuscode, String errormsg) {
				dialog.dismiss();
				Toast.makeText(getActivity(), "文件上传失败" + errormsg, Toast.LENGTH_LONG).show();
			}
		});

	}
	private void LoadDatas() {
		BmobQuery<news> query=new BmobQuery<news>();
		// If results for news are already cached, the cache is read first and the network is used
		// only as a fallback; otherwise only the network is queried.
		boolean isCache = query.hasCachedResult(getActivity(), news.class);
		if (isCache) {
			query.setCachePolicy(BmobQuery.CachePolicy.CACHE_ELSE_NETWORK); 
		}
		else{
			query.setCachePolicy(BmobQuery.CachePolicy.NETWORK_ONLY);
		}
		// Sorting by the id field keeps list positions in id order, which matches the click
		// handler sending the position as the id.
		query.order("id");
		query.findObjects(getActivity(), new FindListener<news>(){

			@Override
			public void onError(int code, String msg) {
				Toast.makeText(mContext, "抱歉，请检查网络", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(List<news> list) {
				// An empty result only shows a toast; no adapter is set, so the list stays blank.
				if (list.size()!=0) {
					// The launcher icon is decoded once and the same bitmap is reused for every
					// row.
					InputStream is = mContext.getResources().openRawResource(R.drawable.ic_launcher);
					Bitmap ic_launcher = BitmapFactory.decodeStream(is);  
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					for(int i=0;i<list.size();i++){
						VoaInfo info=new VoaInfo();
						list.get(i).getIcon();
						info.setPhoto(ic_launcher );
						info.setNum("共有单词： 527 个");
						info.setTitle(list.get(i).getTitle());
						voaInfos.add(info);
					}
					// The adapter is built only after all rows are added, once per successful
					// query.
					voaAdapter=new VoaAdapter(mContext,voaInfos);
					englishlist.setAdapter(voaAdapter);
				} else {
					Toast.makeText(mContext, "没有数据", Toast.LENGTH_SHORT).show();

				}
			}
		});

	}

	/**
	 * Dispatches on the clicked view's id: like and comment only show a toast, and share decodes
	 * the launcher icon.
	 */
	private CommunityAdapter.MyClickListener mListener = new CommunityAdapter.MyClickListener() {
		@Override
		public void myOnClick(int position, View v) {
			switch (v.getId()) {
			case R.id.community_like:
				Toast.makeText(mContext, "喜欢", Toast.LENGTH_SHORT).show();
				break;
			case R.id.community_comment:
				Toast.makeText(mContext, "评论", Toast.LENGTH_SHORT).show();
				break;
			case R.id.community_share:
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_launcher);
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * The title is stored in the arguments under BUNDLE_TITLE.
	 */
	public static EnglishCorner newInstance (String title){
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_TITLE, title);
		EnglishCorner fragment=new EnglishCorner();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@SuppressWarnings("unused")
	private Bitmap returnBitmap(String url) {
		// Permits network access on the calling thread, so the blocking download below can run on
		// the UI thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()  
        .permitAll().build();  
		StrictMode.setThreadPolicy(policy);  
		URL fileUrl = null;  
		Bitmap bitmap = null;  

		// A malformed URL is logged and gives no bitmap.
		try {  
			fileUrl = new URL(url);  
		} catch (MalformedURLException e) {  
			e.printStackTrace();  
			return bitmap;
		}  
		try {  
			HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();  
			conn.setDoInput(true);  
			conn.connect();  
			InputStream is = conn.getInputStream();  
			bitmap = BitmapFactory.decodeStream(is);  
			is.close();  

		} catch (IOException e) {  
			e.printStackTrace();  
		}  

		// Stays null when the connection or the decoding fails.
		return bitmap;  
	}
	class MyThread implements Runnable{

		@Override
		public void run() {
			// The handler ignores this bundle; any message it receives makes it rerun initDatas.
			Message msg=new Message();
			Bundle b=new Bundle();
			b.putString("loading", "loading datas.....");
			msg.setData(b);
			myHandler.sendMessage(msg);

		}
	}
	MyHandler myHandler;
	/**
	 * Any message makes the list reload through initDatas, on the looper this handler was built
	 * with.
	 */
	class MyHandler extends Handler{
		public MyHandler() {
		}
		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.d("MyHandler", "handleMessage......");
			super.handleMessage(msg);
			initDatas();
			Log.e("进入handler", "在handler中");
		}
	}
}
