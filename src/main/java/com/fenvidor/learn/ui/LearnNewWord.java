/*
 * Shows one word from the local word store at the position held in the static num, with its
 * example sentences read locally and two comment lists fetched from the Bmob cloud, and lets a
 * signed-in user favourite it, comment on it, or share a screenshot. onCreate lays out the views
 * and loads the word through initDatas, then starts a worker thread whose message makes MyHandler
 * run initDatas again on the UI thread. initDatas copies the word's id and key into static fields
 * that the cloud queries read, so it must run before any query is sent. Moving to the next word or
 * posting a comment rebuilds the whole screen by calling onCreate(null), which inflates the layout
 * again and reloads everything from num.
 */
package com.fenvidor.learn.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.community.imp.adapter.CustomProgressDialog;
import com.fenvidor.imp.adapter.CommentBaseAdapter;
import com.fenvidor.imp.adapter.CommentsInfos;
import com.fenvidor.imp.adapter.SentenceBaseAdapter;
import com.fenvidor.imp.adapter.SentenceInfos;
import com.fenvidor.imp.bean.comments;
import com.fenvidor.imp.bean.favorate;
import com.fenvidor.imp.bean.myuser;
import com.fenvidor.imp.bean.wordlearned;
import com.fenvidor.imp.bean.wordwithsentence;
import com.fenvidor.imp.db.LearnWordData;
import com.fenvidor.imp.db.wordItem;
import com.melnetix.learnword.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class LearnNewWord extends Activity implements View.OnClickListener {
	
	private Context mContext;
	/**
	 * Null when nobody is signed in; read in onCreate, it gates favouriting and commenting and
	 * becomes the owner of the records those save.
	 */
	private myuser user;
	private ListView listviewsentence;
	private ListView listviewcomment1;
	private ListView listviewcomment2;
	/**
	 * Must exist before MyThread starts, because that thread sends its message through it; it is
	 * built on the UI thread, so handleMessage runs there.
	 */
	private MyHandler myHandler;
	/**
	 * Static, so the position in the word sequence is shared by every instance and survives the
	 * activity being rebuilt through onCreate(null). Passed to getWordAt, starting at 0.
	 */
	private static int num = 0;
	
	private ImageView wordback;
	private ImageView wordfavorate;
	private ImageView wordcomment;
	private ImageView wordshare;
	private ImageView commentface;
	private TextView nolatestcomment;
	private TextView noperfectcomment;
	
	/**
	 * Reassigned each time SendComment builds its dialog; the send button's callback reads the
	 * comment text from it.
	 */
	private EditText editcomments;
	private TextView sentcomment;
	private TextView canclesendcomment;
	private TextView nextnewword;
	private CommentBaseAdapter perfectAdapter;
	private CommentBaseAdapter latestAdapter;
	private SentenceBaseAdapter sentenceAdapter;
	private ArrayList<CommentsInfos> perfectcommentsInfos;
	private ArrayList<CommentsInfos> latestcommentsInfos;
	private ArrayList<SentenceInfos> sentenceInfos;
	private TextView perfectcommentnum;
	private TextView latestcommentnum;
	
	/**
	 * Static like num, and replaced from the current word by initDatas and GetNextNewWord before
	 * any cloud query reads it; the favourite and comment lookups match it against the cloud field
	 * id.
	 */
	private static String id="1026";
	/**
	 * Matched against the cloud field word by both comment loads.
	 */
	private static String wordkey="all";
	private static String translation = "all";
	
	private LearnWordData data;
	private TextView wordname;
	private TextView wordmeaning;
	
	/**
	 * One dialog shared by both comment loads: the first start creates it, the second shows it
	 * again, and stop dismisses and clears it so the next start makes a new one.
	 */
	private CustomProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.word_learnnewword);
		mContext = this;
	
		initviews();
		initDatas();
		user = BmobUser.getCurrentUser(LearnNewWord.this, myuser.class);
		myHandler = new MyHandler();
		MyThread m=new MyThread();
		new Thread(m).start();
	}
	
	private void initviews() {
		data = new LearnWordData(LearnNewWord.this);
		wordname = (TextView)findViewById(R.id.wordname);
		wordmeaning = (TextView)findViewById(R.id.wordmeaning);
		listviewsentence = (ListView)findViewById(R.id.listviewsentence);
		listviewcomment1 = (ListView)findViewById(R.id.listviewcomment1);
		listviewcomment2 = (ListView)findViewById(R.id.listviewcomment2);
		wordfavorate = (ImageView)findViewById(R.id.word_favorate);
		noperfectcomment = (TextView)findViewById(R.id.noperfectcomment);
		nolatestcomment = (TextView)findViewById(R.id.nolatestcomment);
		wordback = (ImageView)findViewById(R.id.wordback);
		wordshare = (ImageView)findViewById(R.id.word_share);
		wordcomment = (ImageView)findViewById(R.id.word_comment);
		nextnewword = (TextView)findViewById(R.id.nextnewword);
		perfectcommentnum = (TextView)findViewById(R.id.perfectcommentsnum);
		latestcommentnum = (TextView)findViewById(R.id.latestcommentsnum);
		
		nextnewword.setOnClickListener(this);
		wordback.setOnClickListener(this);
		wordfavorate.setOnClickListener(this);
		wordshare.setOnClickListener(this);
		wordcomment.setOnClickListener(this);
	}
	
	
    /**
     * Sizes a ListView so all its rows show at once, by measuring every row and adding the
     * dividers between them: three 100-pixel rows with a 2-pixel divider give 300 + 2 × 2 = 304.
     * The adapter must be a CommentBaseAdapter or the cast throws; its callers here run it only
     * after at least one comment row was added, so count − 1 is not negative.
     */
    public  void setListViewHeightBasedOnChildren(ListView listView) {    
        CommentBaseAdapter listAdapter = (CommentBaseAdapter) listView.getAdapter();     
        if (listAdapter == null) {    
            // pre-condition    
            return;    
        }    
    
        int totalHeight = 0;    
        int len = listAdapter.getCount();    
        for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目    
            View listItem = listAdapter.getView(i, null, listView);    
            // Zero is an unspecified measure spec, so each row reports its natural height.
            listItem.measure(0, 0); // 计算子项View 的宽高    
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度    
        }    
    
        ViewGroup.LayoutParams params = listView.getLayoutParams();    
        params.height = totalHeight  
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));    
        // listView.getDividerHeight()获取子项间分隔符占用的高度    
        // params.height最后得到整个ListView完整显示需要的高度    
        listView.setLayoutParams(params);    
    }   
    
    public  void setListViewHeightBasedOnChildrenSentence(ListView listView) {    
        SentenceBaseAdapter listAdapter = (SentenceBaseAdapter) listView.getAdapter();     
        if (listAdapter == null) {    
            // pre-condition    
            return;    
        }    
    
        int totalHeight = 0;    
        int len = listAdapter.getCount();    
        for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目    
            View listItem = listAdapter.getView(i, null, listView);    
            listItem.measure(0, 0); // 计算子项View 的宽高    
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度    
        }    
    
        ViewGroup.LayoutParams params = listView.getLayoutParams();    
        params.height = totalHeight  
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));    
        // listView.getDividerHeight()获取子项间分隔符占用的高度    
        // params.height最后得到整个ListView完整显示需要的高度    
        listView.setLayoutParams(params);    
    }   
	
	/**
	 * Loads the word at num into the header and the static id and key, rebuilds the sentence list
	 * synchronously from local data, and starts both cloud comment loads. It runs once directly
	 * from onCreate and again when MyHandler receives MyThread's message.
	 */
	private void initDatas() {
		wordItem nextword = data.getWordAt(num);
		wordname.setText(nextword.getWordkey());
		wordmeaning.setText(nextword.getTranslation());
		id = nextword.getId();
		wordkey = nextword.getWordkey();
		translation = nextword.getTranslation();
		
		// Fresh lists on every call, and each load's callbacks fill the lists that load created, so
		// a reload replaces the rows rather than appending to the previous load's rows.
		sentenceInfos = new ArrayList<SentenceInfos>();
		// Must follow the reset above and the id assignment, since getSentenceData appends to
		// sentenceInfos the sentences for the id just stored.
		getSentenceData();
		sentenceAdapter = new SentenceBaseAdapter(mContext, sentenceInfos);
		listviewsentence.setAdapter(sentenceAdapter);
		
		perfectcommentsInfos = new ArrayList<CommentsInfos>();
		latestcommentsInfos = new ArrayList<CommentsInfos>();
		// Both placeholders start visible and are hidden only when a load finds the word in the
		// cloud.
		noperfectcomment.setVisibility(View.VISIBLE);
		nolatestcomment.setVisibility(View.VISIBLE);
		loadPerfectComments();
		loadLatestComments();
		// Dismisses the spinner the two loads just showed; at this point they have only sent their
		// queries, so it closes before any callback fills a list.
		stopProgressDialog();
	}
	
	
	/**
	 * Two-step cloud lookup: finds the record whose word equals wordkey, then fetches that
	 * record's comments newest first and fills the first list. When several records share the
	 * word, only the first is used.
	 */
	private void loadPerfectComments() {
		final ArrayList<CommentsInfos> infos = perfectcommentsInfos;
		startProgressDialog();
		BmobQuery<wordwithsentence> query = new BmobQuery<wordwithsentence>();
		query.addWhereEqualTo("word", wordkey);
		query.findObjects(this, new FindListener<wordwithsentence>() {

			@Override
			public void onSuccess(List<wordwithsentence> object) {
				if(object.size() == 0) {
					listviewcomment1.setVisibility(View.GONE);
					noperfectcomment.setText("该单词暂未上传至云端，暂无法评论");
					noperfectcomment.setVisibility(View.VISIBLE);
					perfectcommentnum.setText("精彩评论 ( 0 )");
					latestcommentnum.setText("最新评论 ( 0 )");
				}else {
					noperfectcomment.setVisibility(View.GONE);
					
					BmobQuery<comments> query = new BmobQuery<comments>();
					query.addWhereEqualTo("wordwithsentence", object.get(0).getObjectId());
					// include("user") returns each comment's user filled in, so the icon and
					// username below can be read from it.
					query.include("user");
					// The minus sign sorts by creation time descending, newest first; no limit is
					// set on this query.
					query.order("-createdAt");
					query.findObjects(LearnNewWord.this, new FindListener<comments>() {

						@Override
						public void onSuccess(List<comments> commentList) {
							if(commentList.size() != 0){
								noperfectcomment.setVisibility(View.GONE);
								// Decoded once per callback and shown for every comment until its
								// user's icon has arrived.
								InputStream is = getResources().openRawResource(R.drawable.ic_launcher);
								Bitmap  ic_launcher = BitmapFactory.decodeStream(is); 
								try { is.close(); } catch (IOException e) { }
								for(int i=0; i<commentList.size(); i++) {
									CommentsInfos aInfos = new CommentsInfos();
									
									// A comment whose user has no icon keeps the bundled launcher
									// image.
									BmobFile pic = commentList.get(i).getUser().getIcon();
									aInfos.setPhoto(ic_launcher);
									if(pic != null){
										// loadPhoto later swaps the photo inside this same object,
										// so the row can be added to the list now and updated
										// afterwards.
										loadPhoto(aInfos, pic.getUrl(), listviewcomment1);
									}
									
									
									aInfos.setUsername(commentList.get(i).getUser().getUsername());
									aInfos.setTime(commentList.get(i).getUpdatedAt());
									aInfos.setPrise(commentList.get(i).getPraise() + "");
									aInfos.setComments(commentList.get(i).getComment());
									infos.add(aInfos);
								}
								// Built after the loop so the adapter starts with every row; the
								// list's height is then fitted to those rows.
								perfectAdapter = new CommentBaseAdapter(mContext, infos);
								listviewcomment1.setAdapter(perfectAdapter);
								setListViewHeightBasedOnChildren(listviewcomment1);
							}else {
								listviewcomment1.setVisibility(View.GONE);
								noperfectcomment.setVisibility(View.VISIBLE);
								perfectcommentnum.setText("精彩评论 ( 0 )");
							}
							
						}
						
						@Override
						public void onError(int arg0, String arg1) {
							Toast.makeText(mContext, "网络出错啦，检查一下网络是否存在吧", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
			
			@Override
			public void onError(int code, String msg) {
				
			}
		});
	}
	
	/** Fetches a commenter's icon on a worker thread; the row shows it once it has arrived. */
	private void loadPhoto(final CommentsInfos infos, final String url, final ListView list) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each call runs on its own thread; when the download yields null, nothing changes
				// and the default image stays.
				final Bitmap bitmap = returnBitmap(url);
				if (bitmap != null) {
					list.post(new Runnable() {
						@Override
						public void run() {
							// Runs on the UI thread through post, so the adapter may be notified;
							// notifyDataSetChanged redraws rows from the same CommentsInfos
							// objects, which is how the new photo appears.
							infos.setPhoto(bitmap);
							((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
						}
					});
				}
			}
		}).start();
	}
	
	private Bitmap getBitMBitmap(String urlpath) {  
        Bitmap map = null;  
        try {  
            URL url = new URL(urlpath);  
            URLConnection conn = url.openConnection();  
            conn.connect();  
            InputStream in;  
            in = conn.getInputStream();  
            map = BitmapFactory.decodeStream(in);  
        } catch (IOException e) {  
          
            e.printStackTrace();  
        }  
        return map;  
    }
	
	/**
	 * Same two-step lookup as loadPerfectComments, but fills the second list, sorted by creation
	 * time ascending and capped at 50 comments; a failure of the comment query is silent.
	 */
	private void loadLatestComments() {
		final ArrayList<CommentsInfos> infos = latestcommentsInfos;
		startProgressDialog();
		BmobQuery<wordwithsentence> query = new BmobQuery<wordwithsentence>();
		query.addWhereEqualTo("word", wordkey);
		query.findObjects(this, new FindListener<wordwithsentence>() {

			@Override
			public void onSuccess(List<wordwithsentence> object) {
				if(object.size() == 0) {
					listviewcomment2.setVisibility(View.GONE);
					nolatestcomment.setText("该单词暂未上传至云端，暂无法评论");
					nolatestcomment.setVisibility(View.VISIBLE);
					latestcommentnum.setText("最新评论 ( 0 )");
				}else {
					nolatestcomment.setVisibility(View.GONE);
					
					BmobQuery<comments> query = new BmobQuery<comments>();
					query.addWhereEqualTo("wordwithsentence", object.get(0).getObjectId());
					query.include("user");
					// No minus sign, so oldest first, and the limit of 50 keeps the earliest 50
					// comments.
					query.order("createdAt");
					query.setLimit(50);
					query.findObjects(LearnNewWord.this, new FindListener<comments>() {

						@Override
						public void onSuccess(List<comments> commentList) {
							if(commentList.size() != 0){
								nolatestcomment.setVisibility(View.GONE);
								InputStream is = getResources().openRawResource(R.drawable.ic_launcher);
								Bitmap  ic_launcher = BitmapFactory.decodeStream(is); 
								try { is.close(); } catch (IOException e) { }
								for(int i=0; i<commentList.size(); i++) {
									CommentsInfos aInfos = new CommentsInfos();
									BmobFile pic = commentList.get(i).getUser().getIcon();
									aInfos.setPhoto(ic_launcher);
									if(pic != null){
										loadPhoto(aInfos, pic.getUrl(), listviewcomment2);
									}
									aInfos.setUsername(commentList.get(i).getUser().getUsername());
									aInfos.setTime(commentList.get(i).getUpdatedAt());
									aInfos.setPrise(commentList.get(i).getPraise() + "");
									aInfos.setComments(commentList.get(i).getComment());
									infos.add(aInfos);
								}
								latestAdapter = new CommentBaseAdapter(mContext, infos);
								listviewcomment2.setAdapter(latestAdapter);
								setListViewHeightBasedOnChildren(listviewcomment2);
							}else {
								listviewcomment2.setVisibility(View.GONE);
								nolatestcomment.setVisibility(View.VISIBLE);
								latestcommentnum.setText("最新评论 ( 0 )");
							}
							
						}
						
						@Override
						public void onError(int arg0, String arg1) {
						}
					});
				}
			}
			
			@Override
			public void onError(int code, String msg) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wordback:
			finish();
			break;
		case R.id.nextnewword:
			// num is static and incremented before the call, so the new position also survives the
			// onCreate(null) rebuild that GetNextNewWord triggers.
			num++;
			GetNextNewWord(num);
			break;
		case R.id.word_favorate:
			// user is read in onCreate, so a sign-in made after that is seen only once onCreate
			// runs again.
			if(user != null) {
				WordFavorate();
			}else {
				Toast.makeText(mContext, "您还没有登录哦，先登录再收藏吧", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.word_comment:
			if(user != null) {
				SendComment();
			}else {
				Toast.makeText(mContext, "您还没有登录哦，先登录再评论吧", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.word_share:
			// The screenshot is taken before the chooser opens, so it captures this screen; a null
			// path makes WordShare send text only.
			String Imgpath = GetandSaveCurrentImage();
			WordShare("LearnNewWord", "词翼单词分享", "词翼带您进入精彩世界！", Imgpath);
			break;
		default:
			break;
		}
		
	}
		
	/**
	 * Looks up the cloud record by the local id and saves a favourite linking it to the signed-in
	 * user; a word with no cloud record, or any failure, ends without a message. The icon turns to
	 * the filled one only after the save succeeds.
	 */
	private void WordFavorate() {
		BmobQuery<wordwithsentence> bmobQuery = new BmobQuery<wordwithsentence>();
		bmobQuery.addWhereEqualTo("id", id);
		bmobQuery.findObjects(this, new FindListener<wordwithsentence>() {
			
			@Override
			public void onSuccess(List<wordwithsentence> words) {
				// 该单词尚未上传至云端时无法收藏
				if(words.isEmpty()) {
					return;
				}
				favorate favorate = new favorate();
				favorate.setMyuser(user);
				favorate.setWordwithsentence(words.get(0));
				favorate.save(LearnNewWord.this, new SaveListener() {
					
					@Override
					public void onSuccess() {
						Toast.makeText(LearnNewWord.this, "收藏成功，可以在主页收藏内查看该单词", Toast.LENGTH_SHORT).show();
						wordfavorate.setBackgroundResource(R.drawable.icon_favorate_fill);
					}
					
					@Override
					public void onFailure(int arg0, String arg1) {
						
					}
				});
			}
			
			@Override
			public void onError(int arg0, String arg1) {
				
			}
		});
	}

	/**
	 * Builds the comment dialog; sending looks up the cloud record by the local id, saves a
	 * comment with zero praise for the signed-in user, and on success rebuilds the screen so both
	 * lists are fetched again with the new comment.
	 */
	private void SendComment() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View alertDialogView = View.inflate(this, R.layout.alertlayout_learnewwordsendcomment, null);
		editcomments = (EditText)alertDialogView.findViewById(R.id.writewordcomment);
		commentface = (ImageView)alertDialogView.findViewById(R.id.writewordcommentface);
		sentcomment = (TextView)alertDialogView.findViewById(R.id.sentcomment);
		canclesendcomment = (TextView)alertDialogView.findViewById(R.id.canclesentcomment);
		
		final AlertDialog tempDialog = builder.create();
		// Zero spacing lets the custom layout fill the dialog from edge to edge.
		tempDialog.setView(alertDialogView, 0, 0, 0, 0);
		
		canclesendcomment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tempDialog.dismiss();
			}
		});
		commentface.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	
		sentcomment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(user == null) {
					Toast.makeText(LearnNewWord.this, "您还没有登录哦，暂不能参与到评论中来~", Toast.LENGTH_SHORT).show();
				}else {
					BmobQuery<wordwithsentence> bmobQuery = new BmobQuery<wordwithsentence>();
					bmobQuery.addWhereEqualTo("id", id);
					bmobQuery.findObjects(LearnNewWord.this, new FindListener<wordwithsentence>() {

						@Override
						public void onSuccess(List<wordwithsentence> object) {
							if(object.size() == 0) {
								Toast.makeText(LearnNewWord.this, "对不起，该单词暂未上传至云端，暂无法对其进行评论", Toast.LENGTH_SHORT).show();
							}else {
								// The trimmed text is saved as it is, so input of only spaces
								// becomes an empty comment.
								String commentstr = editcomments.getText().toString().trim();
								comments comments = new comments();
								comments.setWordWithSentence(object.get(0));
								comments.setPraise(0);
								comments.setUser(user);
								comments.setComment(commentstr);
								comments.save(LearnNewWord.this, new SaveListener() {
									
									@Override
									public void onSuccess() {
										Toast.makeText(LearnNewWord.this, "单词评论发表成功", Toast.LENGTH_SHORT).show();
										tempDialog.dismiss();
										// onCreate(null) inflates the layout again and reruns
										// initDatas, which reloads both comment lists.
										onCreate(null);
									}
									
									@Override
									public void onFailure(int arg0, String arg1) {

									}
								});
							}
							
						}

						@Override
						public void onError(int code, String msg) {
							
						}
					});
					
				}
			}
		});
		
		// The keyboard is requested once the dialog is showing, because the edit box must be in a
		// visible window for showSoftInput to take effect.
		tempDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				 inputMethodManager.showSoftInput(editcomments,InputMethodManager.SHOW_IMPLICIT);
			}
		});
		tempDialog.show();
	}
	
	/**
	 * Shares through the system chooser: with no path the intent is plain text, and with a path to
	 * an existing regular file it also attaches that file as EXTRA_STREAM. A non-empty path to a
	 * missing file sets no type and attaches nothing.
	 */
	public void WordShare(String ActivityTitle, String msgTitle, String msgText, String imgPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (imgPath == null || imgPath.equals("")) {
            intent.setType("text/plain"); // 纯文本
        } else {
            File f = new File(imgPath);
            if (f.exists() && f.isFile()) {
                intent.setType("image/jpg");
                Uri u = Uri.fromFile(f);
                intent.putExtra(Intent.EXTRA_STREAM, u);
            }
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
        intent.putExtra(Intent.EXTRA_TEXT, msgText);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, ActivityTitle));
    }
	
	/**
	 * Captures the window's current drawing as a PNG on external storage and returns its path.
	 * When storage isn't mounted, getSDCardPath throws on its null directory, the catch below
	 * takes it and null comes back, so the share falls back to text.
	 */
	private String GetandSaveCurrentImage() {
        //获取屏幕
        View decorview = this.getWindow().getDecorView();
        decorview.setDrawingCacheEnabled(true);
        Bitmap Bmp = decorview.getDrawingCache();
     
        String filepath = null;
        try{
        String SavePath = getSDCardPath()+"/"+"ciyi"
        		+"/ScreenImage";
	        //保存图片
	        File path = new File(SavePath);
	        Time time = new Time();
		    time.setToNow();
			int year = time.year;
			int month = time.month;
			int date = time.monthDay;
			int hour = time.hour;
			int minute = time.minute;
			int second = time.second;
	        // Time.month counts from 0 and the fields are joined without padding, so month index 1
	        // with day 11 and month index 11 with day 1 both give "111"; with the other fields
	        // equal the names match, and the later capture overwrites the earlier file.
	        filepath = SavePath + "/ScreenShoot"+year+month+date+hour+minute+second+".png";
	        
	        File file = new File(filepath);
	        if(!path.exists())
	         path.mkdirs();
	        if(!file.exists())
	         file.createNewFile();
	       
		        FileOutputStream fos = new FileOutputStream(file);
			        if(null != fos)
		            {
		                // PNG is lossless, so the quality argument 90 has no effect.
		                Bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
		                fos.flush();
		                fos.close();
		                
		            }
        }catch(Exception e){
        	e.printStackTrace();
        }
        // filepath is set before the file is written, so a failure while writing still returns it;
        // WordShare checks that the file exists before attaching it.
        return filepath;
    }
    
    /***
     * 获取sdcard路径
     * @return String path
     */
     private String getSDCardPath() {
         // Stays null unless external storage is mounted, and then toString throws
         // NullPointerException.
         File sdcardDir = null;
         boolean sdcardExist = Environment.getExternalStorageState()
                            .equals(Environment.MEDIA_MOUNTED);  
         if (sdcardExist) {
                        sdcardDir = Environment.getExternalStorageDirectory();
                    } 
         return sdcardDir.toString(); 
    } 
	
	/**
	 * Advances to the word at offset, records it as learned in the cloud, then rebuilds the screen
	 * through onCreate(null).
	 */
	private void GetNextNewWord(int offset) {
		final ProgressDialog dialog = new ProgressDialog(LearnNewWord.this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setTitle("单词评论获取中...");
		dialog.setIndeterminate(false);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
		// The learned record saved below is for the word being moved to, holding its word and
		// translation and no user.
		wordItem nextword = data.getWordAt(offset);
		wordname.setText(nextword.getWordkey());
		wordmeaning.setText(nextword.getTranslation());
		id = nextword.getId();
		wordkey = nextword.getWordkey();
		translation = nextword.getTranslation();
		
		wordlearned newword = new wordlearned();
		newword.setWord(wordkey);
		newword.setTranslation(nextword.getTranslation());
		// The save is asynchronous; its result is only logged and the rebuild below does not wait
		// for it.
		newword.save(LearnNewWord.this, new SaveListener() {
			
			@Override
			public void onSuccess() {
				Log.e("加入已学习单词本","成功");
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				Log.e("加入已学习单词本","失败");
			}
		});
		// Inflates the layout again, replacing the views just filled above, and initDatas refills
		// the new ones from num, which the caller already made equal to offset.
		onCreate(null);
		
		try {
			// Sleeps 100 ms on the UI thread before dismissing; if the sleep is interrupted,
			// dismiss is skipped and the dialog stays until the user cancels it.
			Thread.sleep(100);
			dialog.dismiss();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Pairs English and Chinese sentences by index, looping over the Chinese list's length, so the
	 * English list must hold at least as many entries; it appends to whatever sentenceInfos holds,
	 * which initDatas resets first.
	 */
	private void getSentenceData() {
		ArrayList<String> arrayListEnglish = data.getEnglishSentences(id);
		ArrayList<String> arrayListChinese = data.getChineseSentences(id);
		
		for(int i=0; i<arrayListChinese.size(); i++) {
			SentenceInfos ai = new SentenceInfos();
			ai.setEnglishtrans(arrayListEnglish.get(i));
			ai.setChinesetrans(arrayListChinese.get(i));
			sentenceInfos.add(ai);
		}
	}
	

	/**
	 * Downloads and decodes an image, returning null on an IOException, which is logged, or when
	 * the data does not decode; loadPhoto calls it from its worker threads.
	 */
	private Bitmap returnBitmap(String url)
    {
        URL fileUrl = null;
        Bitmap bitmap = null;

        //强制让其在主线程中请求HTTP
        // permitAll lifts the main-thread network ban for this thread from now on, not just for
        // this call. The comment icons are fetched on worker threads (loadPhoto).
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
  
        try
        {
            fileUrl = new URL(url);
        } catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        try
        {
            HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
         
        return bitmap;
    }
	

	/** 加载提示框*/
	private void startProgressDialog(){
		// Created lazily, so the second load of a pair reuses the dialog the first one made.
		if (progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}
	/** 关闭提示框*/
	private void stopProgressDialog(){
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Sends one message from a worker thread, whose only effect is to make MyHandler run initDatas
	 * on the UI thread; handleMessage does not read the "loading" string in the bundle.
	 */
	class MyThread implements Runnable{
        public void run() {
            Message msg=new Message();
            Bundle b=new Bundle();
            b.putString("loading","loading.....");
            msg.setData(b);
            myHandler.sendMessage(msg);
        }      
    }
    
    class MyHandler extends Handler {

        /**
         * Built without a Looper in onCreate, so it binds to the UI thread's looper and
         * handleMessage may touch views.
         */
        public MyHandler() {
        }
        public MyHandler(Looper L) {
            super(L);
        }
        // 收到消息后重新加载数据
        @Override
        public void handleMessage(Message msg) {
            Log.d("MyHandler", "handleMessage......");
            super.handleMessage(msg);
            initDatas();
        }
    }
}
