/*
 * Each row tap on the settings screen opens another activity, a cache-clearing dialog or an update
 * check, and the cache label shows measured disk usage. The static oldversion and newversion
 * fields carry the two version codes between getOldVersionCode, the query listener and Update.
 * Update therefore compares against whatever the last successful query stored. The cache size is
 * the sum of five directory walks, each a recursive byte count, and getFormatSize turns it into a
 * B, KB, MB, GB or TB string. The same query method serves the screen's opening and a tap on the
 * update row, told apart by its tapped flag.
 */
package com.alnemex.person.imp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.push.lib.service.PushService;
import cn.bmob.v3.BmobInstallation;
import cn.bmob.v3.BmobPushManager;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.update.AppVersion;

import com.bmob.BmobPro;
import com.person.imp.adapter.DataCleanManager;
import com.person.imp.adapter.UpdateManager;
import com.fenvidor.imp.view.SlipButton;
import com.melnetix.learnword.R;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

/**
 * Settings screen: feedback, profile, account security, cache clearing and update checks. The
 * worker thread posts one message whose handler runs on the main thread and starts the version
 * query; its answer shows the new-version icon and prompt.
 */
public class MainSettings extends Activity implements View.OnClickListener {
    private ImageView syssettingback;
	private LinearLayout feedback;
	private LinearLayout edituserdetails;
	private LinearLayout security;
	private LinearLayout clearcache;
	private LinearLayout sysupdate;
	private TextView cachesize;
	private Intent intent;
	private SlipButton ismsgshow;
	private SlipButton isvoiceshow;
	private ImageView new_icon;
	/**
	 * Static, so both values are shared by every instance of this activity and outlive it;
	 * getOldVersionCode writes oldversion each time the package lookup succeeds.
	 */
	public static int oldversion;
	/**
	 * Set only in the version query's success listener: the first returned row's version_i, or
	 * oldversion when no row is above the installed code.
	 */
	public static int newversion;
	BmobPushManager<BmobInstallation> bmobPush;
	/**
	 * Built on the main thread in initViews, so the messages it receives are handled on the main
	 * thread's looper.
	 */
	private MyHandler myHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settingssysterm_layout);
		// Only logs whether the push service is among the running services; the screen is built
		// the same way either way.
		if (isServiceRunning(MainSettings.this, "cn.bmob.push.lib.service.PushService")) {
			Log.e("service", "on");
		} else {
			Log.e("service", "stop");
		}
		initViews();
		
	}
		
	private void initViews() {
		syssettingback = (ImageView)findViewById(R.id.syssettings_back);
		feedback = (LinearLayout)findViewById(R.id.sys_feedback);
		edituserdetails = (LinearLayout)findViewById(R.id.sys_edituserdetails);
		security = (LinearLayout)findViewById(R.id.sys_security);
		sysupdate = (LinearLayout)findViewById(R.id.sysupdate);
		cachesize = (TextView)findViewById(R.id.cachesize);
		clearcache = (LinearLayout)findViewById(R.id.clearcache);
		ismsgshow = (SlipButton)findViewById(R.id.ismsgshow);
		isvoiceshow = (SlipButton)findViewById(R.id.isvoiceshow);
		new_icon = (ImageView)findViewById(R.id.new_icon);
		// The handler is assigned before the thread starts because MyThread.run reads myHandler
		// and would find it null otherwise.
		myHandler = new MyHandler();
		MyThread m = new MyThread();
		new Thread(m).start();
		syssettingback.setOnClickListener(this);
		feedback.setOnClickListener(this);
		edituserdetails.setOnClickListener(this);
		security.setOnClickListener(this);
		clearcache.setOnClickListener(this);
		sysupdate.setOnClickListener(this);
		// If measuring throws, both the label and the icon are left as they were, since
		// setVisibility comes after setText.
		try {
			// Visible icon is hidden here; the version query's answer may show it again once
			// versions are compared.
			cachesize.setText(getFormatSize(getCacheSize())+"");
			new_icon.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Compares the class name of each of up to 40 running services reported by ActivityManager
	 * with serviceName, exactly and case-sensitively; an empty report or no match gives false.
	 */
	public static boolean isServiceRunning(Context mContext, String serviceName) {

        boolean isWork = false;

        ActivityManager myManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningServiceInfo> myList = myManager.getRunningServices(40);

        if (myList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < myList.size(); i++) {
            String mName = myList.get(i).service.getClassName();
            if (mName.equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

	/**
	 * 服务在运行时停止该服务
	 */
	public static void stopService(Context context, String srvName, Class<PushService> srvClass) {
		// Stops the service through an explicit Intent for srvClass, and only when a service named
		// srvName is found running; the two arguments are not checked against each other.
		if (isServiceRunning(context, srvName)) {
			context.stopService(new Intent(context, srvClass));
		}
	}
	/**
	 * 
	 * @Description:按钮栏点击事件
	 */
	@Override
	public void onClick(View v) {
	    switch (v.getId()){
	    case R.id.syssettings_back:
	    	this.finish();
	        break;
	    case R.id.sys_security:
	    	// 账号安全
	    	intent = new Intent();
	    	intent.setClass(MainSettings.this, SecurityActivity.class);
	    	startActivity(intent);
	    	break;
	    case R.id.sys_edituserdetails:
	    	//修改个人信息
	    	intent = new Intent();
	    	intent.setClass(MainSettings.this, UserinfoActivity.class);
	    	startActivity(intent);
	    	break;
	    case R.id.clearcache:
	    	
	    	// Cleaning happens only on the positive button; the negative button's listener does
	    	// nothing.
	    	new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("确定清楚缓存？")  
		    .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
		        public void onClick(DialogInterface dialog, int which) {
		        	// The label is measured again after cleaning: the databases it counts are
		        	// not cleaned, so they stay in it.
		        	clearCache();
		        	try {
		        		cachesize.setText(getFormatSize(getCacheSize())+"");
		        	} catch (Exception e) {
		        		e.printStackTrace();
		        	}
		        }  
		    })  
		    .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
		        public void onClick(DialogInterface dialog, int which) {  
		        }  
		    })  
		    .show();
	    	break;
	    case R.id.sysupdate:
	    	// Update runs once the version query has answered.
	    	getNewVersionCode(true);
			break;
	    case R.id.sys_feedback:
	    	intent = new Intent();
			intent.setClass(MainSettings.this, FeedbackActivity.class);
			startActivity(intent);
			break;
	    }
	}
/**
 * 得到当前缓存大小
 * @return
 */
	public String getCurrentCache(){
		// Joins the numeric size and BmobPro's formatted size with no separator between them.
		String cacheSize = String.valueOf(BmobPro.getInstance(this).getCacheFileSize());
		String formatSize = BmobPro.getInstance(this).getCacheFormatSize();
		return cacheSize+formatSize;
	}
	/**
	 * 更新提示
	 */
    private void UpdateTips()
    {
    	// The two EditText views in the inflated layout act as the dialog's buttons through their
    	// click listeners.
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainSettings.this);
		final View alertDialogView = View.inflate(MainSettings.this, R.layout.alterdialog_editupdate,null); 
	    final EditText sure = (EditText) alertDialogView.findViewById(R.id.ok_update);
	    final EditText cancle = (EditText) alertDialogView.findViewById(R.id.ok_cancle);
	    final AlertDialog tempDialog = alertDialog.create(); 
	    tempDialog.setView(alertDialogView, 0, 0, 0, 0); // 防止alertDialog出现四条边框
	    sure.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				// A new UpdateManager is built on each click; the dialog is not dismissed here.
				UpdateManager mUpdateManager = new UpdateManager(MainSettings.this);
				mUpdateManager.checkUpdateInfo();
			}
		});
	    cancle.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
			}
		});
	    tempDialog.show();
    }
	/**
	 * 清除缓存
	 */
	private void clearCache(){
		DataCleanManager.cleanInternalCache(this);
		DataCleanManager.cleanSharedPreference(this);
		DataCleanManager.cleanFiles(this);
		DataCleanManager.cleanExternalCache(this);
	}
	/**
	 * 获取缓存大小
	 */
	@SuppressLint("SdCardPath")
	private double getCacheSize() throws Exception
	{
		// Sums the byte counts of five folders; the databases and shared_prefs paths are built
		// from a fixed /data/data prefix plus the package name instead of Context methods.
		double InternalCache = getFolderSize(getCacheDir()); //内部缓存
		double DatabasesCache = getFolderSize(new File("/data/data/"+getPackageName()+"/databases")); //数据库缓存
		double SharedPreferenceCache = getFolderSize(new File("/data/data/"+getPackageName()+"/shared_prefs")); //SharedPreference缓存
		double FilesCache = getFolderSize(getFilesDir()); //文件缓存
		double ExternalCache;	//外部缓存
		//sdcard挂在判断
		if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
		{
			ExternalCache = getFolderSize(getExternalCacheDir());
		}
		else
		{
			ExternalCache = 0;
		}
		return InternalCache + DatabasesCache + SharedPreferenceCache + FilesCache + ExternalCache;
	}
	
	/**
	 * 获取文件夹大小
	 * @param file File实例
	 * @return 单位为B
	 * @throws Exception 
	 */
	private double getFolderSize(File file) throws Exception
	{
		// Adds file lengths in bytes and recurses into subdirectories; a directory entry itself
		// adds nothing beyond its contents.
		double size = 0;
		try {
			File[] fileList = file.listFiles();
			for(File temp:fileList)
			{
				if(temp.isDirectory())
				{
					size+=getFolderSize(temp);
				}
				else{
					size+=temp.length();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}
	
	/**
	 * 格式化单位
	 * @param size
	 * @return
	 */
	public String getFormatSize(double size)
	{
		// Divides by 1024 at each step and stops at the first unit whose value is below 1,
		// rounding half-up to two decimals; for example 1536 bytes gives kiloByte 1.5 and megaByte
		// under 1, so "1.50KB".
		double kiloByte = size/1024;
		String s = "";
		if(kiloByte < 1)
		{
			// Bytes are not rounded, and a double prints with its decimal part, so 500 gives
			// "500.0B".
			s = size + "B";
			return s;
		}

		double megaByte = kiloByte / 1024;
		if(megaByte < 1)
		{
			// Double.toString gives the BigDecimal the double's shortest decimal form before
			// rounding.
			BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
			s = result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
			return s;
		}

		double gigaByte = megaByte / 1024;
		if(gigaByte < 1)
		{
			BigDecimal result2  = new BigDecimal(Double.toString(megaByte));
			s = result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
			return s;
		}

		double teraBytes = gigaByte / 1024;
		if(teraBytes < 1)
		{
			BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
			s = result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
			return s;
		}
		// Every size from 1024 GB up ends here, since there is no larger unit.
		BigDecimal result4 = new BigDecimal(teraBytes);
		s = result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
	    return s;
	}
	
    private int getNewVersionCode(final boolean tapped){
		BmobQuery<AppVersion> query = new BmobQuery<AppVersion>();
		try {
			// 查询比当前版本号更高的版本，最新的排在前面
			query.addWhereGreaterThan("version_i", getOldVersionCode());
			query.order("-createdAt");
			query.findObjects(this, new FindListener<AppVersion>() {
			@Override
			public void onError(int code, String msg) {
				// Without an answer nothing is compared; a tap is told so.
				if (tapped) {
					Toast.makeText(MainSettings.this, "检查更新失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onSuccess(List<AppVersion> object) {
				// An empty result means no version above the installed code, so newversion is made
				// equal to oldversion, which Update reads as up to date.
				if(object.size()==0){
					newversion = oldversion;
				}
				else{
					// With -createdAt ordering, the first row is the most recently created
					// qualifying row, which need not have the highest version_i.
					newversion = object.get(0).getVersion_i();
				}
				// Only now is newversion this query's answer: a tap gets the update check, the
				// screen's opening the icon and tips when the stored version is higher.
				if (tapped) {
					Update();
				} else if(oldversion<newversion){
					new_icon.setVisibility(View.VISIBLE);
					UpdateTips();
				}
			}
			});
			} catch (Exception e) {
			e.printStackTrace();
			}
			// Read right after findObjects is called, so it holds this query's answer only if the
			// listener has already run; otherwise it is the previous static value.
			return newversion;
			}
    private int getOldVersionCode(){
			try {
			//获取旧版本号
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
			// Writes the static field as a side effect; when the package isn't found, the previous
			// oldversion, 0 at first, is returned.
			oldversion = packInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			}
			return oldversion;
			}
    private String getOldVersionName(){
		// Stays null if the package lookup fails.
		String version = null;
		try {
			//获取旧版本名
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
			return version;
	}
		
    /**
	 * @Description: 软件更新
	 */
	private void Update(){
		oldversion = getOldVersionCode();  //旧版本号
		// newversion is the answer of the version query whose success called this method; any
		// difference between the two codes leads to the update prompt.
		if(oldversion==newversion){
			Toast.makeText(MainSettings.this,"当前已为最新版本",Toast.LENGTH_SHORT).show();
		}
		else{
			// For example, installed code 5 and newversion 7 lead here, and the positive button
			// starts UpdateManager.checkUpdateInfo.
			new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("检测到最新版本，是否更新？")  
			    .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
			        public void onClick(DialogInterface dialog, int which) {
			        	
						UpdateManager mUpdateManager = new UpdateManager(MainSettings.this);
						mUpdateManager.checkUpdateInfo();
			        }  
			    })  
			    .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
			        public void onClick(DialogInterface dialog, int which) {  
			        }  
			    })  
			    .show();
		}
	}
	
	/**
	 * The no-argument constructor binds the handler to the looper of the thread that builds it;
	 * the Looper constructor is not called in this class.
	 */
	class MyHandler extends Handler{
		public MyHandler(){
			
		}
		public MyHandler(Looper L){
			super(L);
		}
		//子类必须重写该方法，接受数据
		@Override
        public void handleMessage(Message msg) {
			Log.d("MyHandler","handleMessage......");
			super.handleMessage(msg);
			// Refreshes oldversion first, then queries with tapped false: a success shows the icon
			// and tips only when a higher version exists, and an error stays silent.
			getOldVersionCode();
			getNewVersionCode(false);
		}
	}
	//线程1
	class MyThread implements Runnable
	{
		@Override
		public void run() {
			// handleMessage never reads the bundle's string; only the message's arrival starts the
			// version check.
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putString("loading", "loading.....");//为bundle赋上数据
			msg.setData(b); 
			// Sent from the worker thread, the message is queued to the main thread, where
			// myHandler was created.
			myHandler.sendMessage(msg);
		}
	}
}
