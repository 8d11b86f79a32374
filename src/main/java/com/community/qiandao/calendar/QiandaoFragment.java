/*
 * Shows a daily check-in screen: a swipeable month calendar built from three reused CalendarCard
 * pages, plus a label that records today's check-in. The pager starts at page 498, and each page
 * change compares the new position with mCurrentIndex to pick a slide direction. It then tells the
 * card at position modulo three to slide. The check-in state is a single date string in private
 * shared preferences, and the label shows as done when the stored string matches today's.
 */
package com.community.qiandao.calendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;

import com.fenvidor.imp.bean.myuser;
import com.melnetix.learnword.R;

public class QiandaoFragment extends Fragment implements View.OnClickListener,CalendarCard.OnCellClickListener {
	private Context mContext;

	private CalendarCard[] mShowViews;
	private CalendarViewAdapter<CalendarCard> adapter;
	private SildeDirection mDirection = SildeDirection.NO_SILDE;
	private ViewPager mViewPager;
	/**
	 * Must equal the pager's starting item set in setViewPager, or the first swipe would be
	 * measured against the wrong page and slide the wrong way.
	 */
	private int mCurrentIndex = 498;
	private ImageButton preImgBtn,nextImgBtn;
	private TextView monthText,qiandao,qiandaonum,paiming;
	private BmobUser user;
	private View view;
	enum SildeDirection{
		RIGHT,LEFT,NO_SILDE;
	}
	public static final String BUNDLE_TITLE = "title";
	private String mTitle = "DefaultValue";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.qiandao,
				null);
		mContext = this.getActivity();
		user = BmobUser.getCurrentUser(this.getActivity(), myuser.class);
		initView(view);
		return view;
	}
	
//	保存签到状态
	private String checkInPrefsName = "MY_RMBCost";
	/**今天*/
	private String checkInDateKey ="TodayTime";

	private void initView(View view) {
		mViewPager = (ViewPager)view.findViewById(R.id.vp_calendar);
		preImgBtn = (ImageButton)view.findViewById(R.id.btnPreMonth);
		nextImgBtn = (ImageButton)view.findViewById(R.id.btnNextMonth);
		monthText = (TextView)view.findViewById(R.id.tvCurrentMonth);
		qiandao = (TextView)view.findViewById(R.id.community_qiandao);
		qiandaonum=(TextView)view.findViewById(R.id.qiandao);
		paiming=(TextView)view.findViewById(R.id.paiming);
		preImgBtn.setOnClickListener(this);
		nextImgBtn.setOnClickListener(this);
		qiandao.setOnClickListener(this);
		// Only three cards are created, and updateCalendarView picks one for each page by taking
		// the position modulo three.
		CalendarCard[] views = new CalendarCard[3];
		for(int i = 0; i < 3; i++){
			views[i] = new CalendarCard(mContext, this);
		}
		adapter = new CalendarViewAdapter<CalendarCard>(views);
		setViewPager(); 
		final SharedPreferences checkInPrefs = getActivity().getSharedPreferences(checkInPrefsName, Context.MODE_PRIVATE);
		Time t = new Time();
		t.setToNow(); // 取得系统时间。	
		// Time.month counts from zero, so one is added to show the calendar month.
		int month=t.month+1;
		// This string is both the value that gets stored and the value compared against it, so
		// changing its format would make an already stored check-in for today stop matching.
		final String dateText= t.year+"年"+month+"月"+t.monthDay+"日";//获取当前时间
		
	    String lastCheckIn=checkInPrefs.getString(checkInDateKey,"");
	    // A check-in stored for today shows as done; otherwise the label offers today's sign-in.
	    if(lastCheckIn.equals(dateText))
	    {
	    	qiandao.setText(lastCheckIn+"已签到  √");
	    	qiandao.setClickable(false);
	    }
	    else 
	    {
	    	qiandao.setText("今日签到");
	    	qiandao.setClickable(true);
	    }
	    // This listener replaces the fragment itself as the label's click handler, so the
	    // fragment's onClick switch never receives label clicks.
	    qiandao.setOnClickListener(new View.OnClickListener() {//今天签到点击事件
			
			@Override
			public void onClick(View arg0) {
				SharedPreferences checkInPrefs = getActivity().getSharedPreferences(checkInPrefsName, Context.MODE_PRIVATE);
		        String lastCheckIn=checkInPrefs.getString(checkInDateKey,"");
		        if(lastCheckIn.equals(dateText))
		        {
		        	Toast.makeText(getActivity(), "今日已签到 √,明天继续坚持哦", Toast.LENGTH_SHORT).show();
		        }
		        else 
		        {
		        	// commit() writes synchronously, so the date is saved before the label
		        	// changes.
		        	checkInPrefs.edit().putString(checkInDateKey, dateText).commit();
		        	qiandao.setText(dateText+"已签到  √");
			    	qiandao.setClickable(false);
			    	Toast.makeText(getActivity(), "今日签到成功，继续坚持哦", Toast.LENGTH_SHORT).show();
		        }
		        
		        
			}
		});   
	}
	public static QiandaoFragment newInstance(String title){
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_TITLE,  title);
		QiandaoFragment fragment = new QiandaoFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	private void setViewPager(){
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(498);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				// The direction must be measured first, because updateCalendarView reads
				// mDirection and then resets it.
				measureDirection(position);
				updateCalendarView(position);
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.btnPreMonth:
				// Moving the pager by one page triggers onPageSelected, which slides the card, so
				// the buttons and swipes share one path.
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
				break;
			case R.id.btnNextMonth:
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
				break;
		}
	}

	@Override
	public void clickDate(CustomDate date) {

	}
	@Override
	public void changeDate(CustomDate date) {
		monthText.setText(date.month + "月");
	}
	/**
	 * 计算方向
	 * @param position
	 */
	private void measureDirection(int position) {

		// Equal positions leave mDirection untouched, and after the reset it is NO_SILDE, so
		// reselecting the same page slides nothing.
		if (position > mCurrentIndex) {
			mDirection = SildeDirection.RIGHT;

		} else if (position < mCurrentIndex) {
			mDirection = SildeDirection.LEFT;
		}
		mCurrentIndex = position;
	}

	/**
	 * 按方向更新日历视图
	 * @param position
	 */
	private void updateCalendarView(int position) {
		mShowViews = adapter.getAllItems();

		if (mDirection == SildeDirection.RIGHT) {
			// With three cards the index cycles 0, 1, 2: the starting page 498 uses card 0, page
			// 499 uses card 1 and page 497 uses card 2, so neighbouring pages always use different
			// cards.
			mShowViews[position%mShowViews.length].rightSlide();
		} else if (mDirection == SildeDirection.LEFT) {
			mShowViews[position%mShowViews.length].leftSlide();
		}
		mDirection = SildeDirection.NO_SILDE;
	}
	
	
}
