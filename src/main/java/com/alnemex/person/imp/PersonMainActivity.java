/*
 * Shows the signed-in Bmob user's profile header and a list of that user's own posts, newest
 * first. onCreate reads the cached current user. With no user it shows a sign-in notice and hides
 * the list; otherwise a worker thread sends one message that MyHandler handles on the main thread.
 * The handler queries the user row to download the avatar file, queries the posts into
 * CommunityInfo rows for CommunityAdapter, and fills the name, address and text fields from the
 * cached user. Each post author's icon is fetched on its own thread, and the result is posted back
 * through the list view.
 */
package com.alnemex.person.imp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.FindListener;

import com.bmob.BmobProFile;
import com.bmob.btp.callback.DownloadListener;
import com.community.imp.adapter.CommunityAdapter;
import com.community.imp.adapter.CommunityInfo;
import com.community.imp.adapter.CustomProgressDialog;
import com.fenvidor.imp.bean.community_comment;
import com.fenvidor.imp.bean.myuser;
import com.melnetix.learnword.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PersonMainActivity extends FragmentActivity implements View.OnClickListener {
	private LinearLayout ly_dongtai, ly_guanzhu, ly_fensi;
	private ImageView avaterimg;
	private TextView personuserName,personuserString,personuserAdr;
	private myuser user;
	/**
	 * Null whenever no dialog is showing; stopProgressDialog resets it, so the next start builds a
	 * new dialog.
	 */
	private CustomProgressDialog progressDialog = null;
	private TextView nothing;
	
	private Context mContext;
	private ImageView personmain_back;
	private ListView communityListview;
	/**
	 * Rebuilt empty on each initDatas call and filled by the posts query's success listener; the
	 * adapter is handed this list.
	 */
	private ArrayList<CommunityInfo> communityInfos;
	private CommunityAdapter communityBaseAdapter;
	
	private RelativeLayout layout_progress;
	private MyHandler myHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.person_page_main);
		mContext = this;
		// Null when nobody is signed in; the later queries read user.getObjectId(), so they are
		// started only on the non-null branch.
		user = BmobUser.getCurrentUser(PersonMainActivity.this,myuser.class);
		// initViews must run before the branch below, which uses nothing and communityListview.
		initViews();
		if(user == null){
			nothing.setVisibility(View.VISIBLE);
			nothing.setText("您还没有登录哦");
			communityListview.setVisibility(View.GONE);
		}
		else{
			nothing.setVisibility(View.GONE);
			// 创建消息对象
			myHandler = new MyHandler();
			MyThread m = new MyThread();
			new Thread(m).start();
			// The text is set while the view is hidden; LoadDatas shows it if the query returns no
			// posts.
			nothing.setText("您还没有发表任何动态哦,快拉上小伙伴开启奇趣之旅吧~");
		}
	}
	/*
	 * @Description: 查找控件
	 */
	private void initViews() {
		layout_progress = (RelativeLayout) findViewById(R.id.layout_progress);
		ly_dongtai = (LinearLayout) findViewById(R.id.ly_dongtai);
		ly_fensi = (LinearLayout) findViewById(R.id.ly_fensi);
		ly_guanzhu = (LinearLayout) findViewById(R.id.ly_guanzhu);
		avaterimg = (ImageView) findViewById(R.id.personphotoimg);
		personuserName = (TextView) findViewById(R.id.personuserName);
		personuserString = (TextView) findViewById(R.id.personuserString);
		personuserAdr = (TextView) findViewById(R.id.personuseradr);
		personmain_back = (ImageView) findViewById(R.id.personmain_back);
		nothing = (TextView) findViewById(R.id.nothing);
		communityListview = (ListView) findViewById(R.id.lv_myself);
		
		ly_dongtai.setOnClickListener(this);
		ly_fensi.setOnClickListener(this);
		ly_guanzhu.setOnClickListener(this);
		personmain_back.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.personmain_back:
			PersonMainActivity.this.finish();
			break;
		}
	}
	
//	size()的结果是0，get(0)的结果是报错，取第1个元素没有，已经超出链表的范围了，链表的第1个元素是0
	private void loadAvatar(){
		// Reads the avatar filename from the user's row on the server rather than from the cached
		// user object.
		BmobQuery<myuser> query = new BmobQuery<myuser>();
		query.addWhereEqualTo("objectId",user.getObjectId());
		query.findObjects(PersonMainActivity.this, new FindListener<myuser>() {
		    @Override
		    public void onSuccess(List<myuser> object) {
		    	// No row, or a row without a filename, leaves the avatar image as the layout set
		    	// it.
		    	if(object.size() == 0){
		    		
		    	}
		    	else if (object.get(0).getFilename() != null) {
			        String thisfilename = object.get(0).getFilename(); 
					BmobProFile.getInstance(PersonMainActivity.this).download(thisfilename ,new DownloadListener() {
						@Override		
						public void onSuccess(String fullPath) {
							// Decodes the downloaded local file into the avatar view; progress and
							// download errors are ignored.
							Bitmap bit = BitmapFactory.decodeFile(fullPath);                                  
							avaterimg.setImageBitmap(bit);
						}	
						@Override		
						public void onProgress(String localPath, int percent) {
						}		
						@Override		
						public void onError(int statuscode, String errormsg) {
						}
					});
		    	}
		    }
			@Override
			public void onError(int code, String msg) {
				// Code 9016 gets the network-connection message; every other code gets the generic
				// failure message.
				if(code == 9016){
					Toast.makeText(getApplicationContext(), "网络出现问题啦，请检查是否存在网络连接", Toast.LENGTH_LONG).show();
				}
				else{
					Toast.makeText(getApplicationContext(), "用户信息加载失败，请稍后重试", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
    private void initDatas() {
		// The dialog is dismissed as soon as LoadDatas returns, right after the query is issued;
		// layout_progress stays visible until a listener callback hides it.
		startProgressDialog();//加载进度
		communityInfos = new ArrayList<CommunityInfo>();
		LoadDatas();
		stopProgressDialog();//关闭进度条
	}

	private void LoadDatas() {
		layout_progress.setVisibility(View.VISIBLE);
		BmobQuery<community_comment> query = new BmobQuery<community_comment>();
		query.include("myuser");// 希望在查询帖子信息的同时也把发布人的信息查询出来
		query.order("-createdAt");
		query.addWhereEqualTo("myuser", user.getObjectId());//判断是否是当前用户
		query.findObjects(PersonMainActivity.this, new FindListener<community_comment>() {
			
			@Override
			public void onSuccess(List<community_comment> object) {
				layout_progress.setVisibility(View.GONE);
				if (object.size()==0) {
					
					nothing.setVisibility(View.VISIBLE);
					communityListview.setVisibility(View.GONE);
					nothing.setText("您还没有发表任何动态哦,快拉上小伙伴开启奇趣之旅吧~");
					
					
				}else{
					
					nothing.setVisibility(View.GONE);
					communityListview.setVisibility(View.VISIBLE);
					Resources res = getResources();
					// The launcher icon is decoded once and shared by every row whose author has
					// no icon.
					InputStream is = res.openRawResource(R.drawable.ic_launcher);
					Bitmap ic_launcher = BitmapFactory.decodeStream(is);
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					for (int i = 0; i < object.size(); i++) {
						CommunityInfo ainfos = new CommunityInfo();
						// getMyuser is filled because of include("myuser"); a row whose author has
						// an icon starts with no photo until its fetch finishes.
						BmobFile pic = object.get(i).getMyuser().getIcon();
						if (pic != null) {//若不为空
							// returnBitmap does a blocking network fetch, so it runs on a worker
							// thread, one per post; the row shows the avatar once it arrives.
							final CommunityInfo info = ainfos;
							final String url = pic.getUrl();
							new Thread(new Runnable() {
								@Override
								public void run() {
									final Bitmap photo = returnBitmap(url);
									communityListview.post(new Runnable() {
										@Override
										public void run() {
											info.setPhoto(photo);
											communityBaseAdapter.notifyDataSetChanged();
										}
									});
								}
							}).start();
						}else{
							ainfos.setPhoto(ic_launcher);
						}
						ainfos.setUsername(object.get(i).getMyuser().getUsername());
						ainfos.setComments(object.get(i).getText());
						ainfos.setPrise(object.get(i).getLike());
						ainfos.setTime(object.get(i).getCreatedAt());
						ainfos.setUsername(object.get(i).getMyuser().getUsername());
						communityInfos.add(ainfos);
					}
					// A new adapter is built each time the query succeeds, with mListener for the
					// row buttons; fetches that finish later call notifyDataSetChanged on this
					// adapter.
					communityBaseAdapter = new CommunityAdapter(mContext, communityInfos,mListener);
					communityListview.setAdapter(communityBaseAdapter);
					}
			}
			@Override
			public void onError(int arg0, String arg1) {
				// On failure the list keeps what it showed before, and only the spinner is hidden.
				layout_progress.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "动态加载失败，请稍后重试", Toast.LENGTH_LONG).show();
			}
		});
		
	}
	/**
	 * 加载网络图片
	 * 
	 * @param url
	 * @return
	 */
	private Bitmap returnBitmap(String url) {
		URL fileUrl = null;
		Bitmap bitmap = null;
		// Allow all network (newworkOnMainThread...)
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		// permitAll replaces the calling thread's StrictMode policy, so network access on that
		// thread is not flagged.
		StrictMode.setThreadPolicy(policy);

		try {
			fileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) fileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Disconnecting also closes the stream when reading or decoding threw.
			if (conn != null) {
				conn.disconnect();
			}
		}

		return bitmap;

	}
	/**
	 * 评论监听
	 */
	private CommunityAdapter.MyClickListener mListener = new CommunityAdapter.MyClickListener() {

		@Override
		public void myOnClick(int position, View v) {
			
			// position is not used; each branch only shows a toast for the clicked child view.
			switch (v.getId()) {
			case R.id.community_share:
				Toast.makeText(mContext, "分享", Toast.LENGTH_SHORT).show();
				
				break;
			case R.id.community_comment:
				Toast.makeText(mContext, "评论", Toast.LENGTH_SHORT).show();
				
				break;
			case R.id.community_like:
				Toast.makeText(mContext, "喜欢", Toast.LENGTH_SHORT).show();
				
				break;
			}
		}
	};
	/*
	 * 进度条
	 */
	private void startProgressDialog() {
		// Reuses an existing dialog instead of creating a second one.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}

		progressDialog.show();
	}
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	class MyHandler extends Handler{
		public MyHandler(){
			
		}
		public MyHandler(Looper L){
			super(L);
		}
		//子类必须重写该方法，接受数据
		@Override
        public void handleMessage(Message msg) {
			// Runs on the main thread, where the handler was built in onCreate; the three text
			// fields come from the cached user, not from loadAvatar's query.
			Log.d("MyHandler","handleMessage......");
			super.handleMessage(msg);
			loadAvatar();
			initDatas();
			personuserAdr.setText(user.getUseradr());
			personuserName.setText(user.getUsername());
			personuserString.setText(user.getUserstring());
		}
	}
	//线程1
	class MyThread implements Runnable
	{
		@Override
		public void run() {
			Message msg = new Message();
			Bundle b = new Bundle();
			// The bundle is never read; the message's arrival alone starts the loading.
			b.putString("loading", "loading.....");//为bundle赋上数据
			msg.setData(b); 
			myHandler.sendMessage(msg);
		}
	}
}
