/*
 * Shows the learning home tab: today's counts of words still to learn and already learned, a
 * progress circle for the whole chosen word table, and buttons that open learning, review and
 * search. onCreateView inflates the layout, binds the views in initViews, then calls initData,
 * which reads row counts from the SQLite file and writes them into those views. initViews must run
 * first because initData fills the views it finds. onResume calls initData again, so counts
 * changed on another screen show on return.
 */
package com.mirinex.learnword.fragment1;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirinex.learnword.Constants;
import com.mirinex.learnword.Learnword_DBManager;
import com.mirinex.learnword.search.SearchActivity;
import com.mirinex.learnword.view.MyScaleView;
import com.fenvidor.learn.ui.LearnNewWord;
import com.melnetix.learnword.R;

public class LearnFragment extends Fragment implements View.OnClickListener{

	private View view;
	
	private Button btn_learn,btn_review;
	
	private MyScaleView scaleView;//学习进度的圆圈
	
	private TextView tv_learning,tv_learned;
	
	/**
	 * Counts for the selected table: sum is its row count, learning is the row count of its
	 * "_learn" companion table, and learned is sum minus learning.
	 */
	private int sum,learned,learning;
	
	/**
	 * Counts for today's list: todaySum is the row count of word_today, todayLearned the row count
	 * of word_today_learn, and todayLearning the difference.
	 */
	private int todaySum,todayLearned,todayLearning;
	
	private ImageView iv_search;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// With a null parent, the root's layout_* attributes in fragment1 are not applied; the
		// lint annotation above silences that warning.
		view = inflater.inflate(R.layout.fragment1, null);
		initViews();
		initData();
		
		return view;
	}
	
	private void initViews(){
		scaleView = (MyScaleView) view.findViewById(R.id.scaleView);
		tv_learning = (TextView) view.findViewById(R.id.tv_learning);
		tv_learned = (TextView) view.findViewById(R.id.tv_learned);
		btn_learn = (Button) view.findViewById(R.id.btn_learn);
		btn_review = (Button) view.findViewById(R.id.btn_review);
		btn_learn.setOnClickListener(this);
		btn_review.setOnClickListener(this);
		iv_search = (ImageView) view.findViewById(R.id.iv_search);
		iv_search.setOnClickListener(this);
	}
	
	private void initData(){
		// The database file is opened by full path on every call and closed before the views are
		// updated. Each query below is a one-row count(*), so moveToNext puts the cursor on that
		// row before getInt(0).
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase
				(Learnword_DBManager.DB_PATH + "/" + "learnword.db", null);
		SharedPreferences sp = getActivity().getSharedPreferences("learnSetting", Context.MODE_PRIVATE);
		// The saved index picks a table name from Constants.tableitems, or index 0 when nothing is
		// saved. The name is spliced into the SQL text, so it must name an existing table that has
		// a companion with the "_learn" suffix.
		String name = Constants.tableitems[sp.getInt("table", 0)];
		String sql = "select count(*) from "+ name +";";
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToNext();
		sum = cursor.getInt(0);
		cursor.close();
		
		sql = "select count(*) from "+ name +"_learn;";
		cursor = db.rawQuery(sql, null);
		cursor.moveToNext();
		learning = cursor.getInt(0);
		cursor.close();
		// Example: 3000 rows in the table and 200 in its _learn table give learning 200 and
		// learned 2800.
		learned = sum - learning;
		
		//今日单词
		sql = "select count(*) from word_today;";
		cursor = db.rawQuery(sql, null);
		cursor.moveToNext();
		todaySum = cursor.getInt(0);
		cursor.close();
		
		sql = "select count(*) from word_today_learn;";
		cursor = db.rawQuery(sql, null);
		cursor.moveToNext();
		todayLearned = cursor.getInt(0);
		cursor.close();
				
		todayLearning = todaySum - todayLearned;
		
		db.close();
		
		// The text views get today's counts, while the circle below gets the whole-table counts.
		tv_learning.setText(todayLearning + "");
		tv_learned.setText(todayLearned + "");
		
		scaleView.setTotalNum(sum);
		// The float cast stops integer division, which would give 0 whenever learned is below sum.
		// Example: learned 2800 of sum 3000 gives about 93.33.
		scaleView.setPercent(learned/(float)sum * 100);
		scaleView.setText(learned, learning);
	}
	
	/**
	 * 慢慢显示学习的进度
	 * @param totalPercent
	 */
	private void setPercent(final float totalPercent){
		final int perTime = (int) (1000/totalPercent);
		Runnable run = new Runnable() {
			
			@Override
			public void run() {
				float i = 0;
				while(i <= totalPercent){
					scaleView.setPercent(i);
					i++;
					try {
						Thread.sleep(perTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				scaleView.setText(learned, learning);
			}
		};
		Thread t = new Thread(run);
		t.start();
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields bound in initViews. The tint a button
		// gets here is reset to white in onResume when the user comes back.
		if (v == btn_learn) {
			btn_learn.setTextColor(Color.argb(140, 0, 128, 225));
			Intent intent = new Intent();
			intent.setClass(getActivity(), LearnNewWord.class);
			startActivity(intent);
		} else if (v == btn_review) {
			btn_review.setTextColor(Color.argb(99, 0, 128, 225));
			Intent intent = new Intent();
			intent.setClass(getActivity(), ReviewWordActivity.class);
			startActivity(intent);
		}else if(v == iv_search){
			startActivity(new Intent(getActivity(), SearchActivity.class));
		}
	}
	
	@Override
	public void onResume() {
		// initData reopens the database, so coming back from learning or review updates both
		// today's numbers and the circle.
		initData();//重新设置学习进度
		btn_learn.setTextColor(Color.WHITE);
		btn_review.setTextColor(Color.WHITE);
		super.onResume();
	}
}
