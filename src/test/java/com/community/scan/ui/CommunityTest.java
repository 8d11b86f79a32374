/*
 * Drives the community section of MainActivity under Robolectric. Before each test it logs any
 * user out, opens the main screen, taps the third bottom button and keeps the ViewPager holding
 * the four community pages. The tests switch pages with page() and walk the visible flows: the
 * list into an article with audio controls and a finish dialog, and posting and liking a rant
 * checked against the stored community_comment. They also cover the check-in calendar, whose
 * once-a-day rule is kept in shared preferences.
 */
package com.community.scan.ui;

import static com.alnemex.person.imp.Screens.*;
import static com.mirinex.learnword.Steps.app;
import static com.mirinex.learnword.Steps.idle;
import static com.mirinex.learnword.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;

import com.alnemex.person.imp.LoginActivity;
import com.community.imp.adapter.CommunityInfo;
import com.community.imp.adapter.ViewPagerIndicator;
import com.community.qiandao.calendar.CalendarCard;
import com.community.qiandao.calendar.CustomDate;
import com.fenvidor.imp.bean.community_comment;
import com.fenvidor.imp.bean.myuser;
import com.fenvidor.imp.bean.news;
import com.melnetix.learnword.R;
import com.mirinex.learnword.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The community tabs, English corner and reading, rant zone, check-in. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
	private MainActivity main;
	private ViewPager pager;

	@Before
	public void openCommunityTab() {
		// Starting as a guest matters: the rant test expects a guest's send tap to open the login
		// screen.
		BmobUser.logOut(app());
		main = main();
		click(main, R.id.b3);
		pager = (ViewPager) main.findViewById(R.id.id_vp);
	}

	/**
	 * setCurrentItem alone does not run the work the page change posts; idle does.
	 */
	private void page(int index) {
		pager.setCurrentItem(index);
		idle();
	}

	@Test
	public void fourTitledPagesByTitleTapOrSwipe() {
		ViewPagerIndicator indicator = (ViewPagerIndicator) main.findViewById(R.id.id_indicator);
		// The indicator holds one title per page; the selected page's title has a highlight colour
		// the others lack.
		assertEquals(4, indicator.getChildCount());
		TextView[] titles = new TextView[4];
		for (int i = 0; i < 4; i++) {
			titles[i] = (TextView) indicator.getChildAt(i);
		}
		assertEquals("达人社区", titles[0].getText().toString());
		assertEquals("英语一角", titles[1].getText().toString());
		assertEquals("吐槽专区", titles[2].getText().toString());
		assertTrue(titles[3].getText().toString().endsWith("签到"));
		assertEquals(0, pager.getCurrentItem());
		int highlight = titles[0].getCurrentTextColor();
		assertNotEquals(highlight, titles[1].getCurrentTextColor());
		// A title tap and a programmatic swipe must both move the page and the highlight.
		titles[2].performClick();
		idle();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(highlight, titles[2].getCurrentTextColor());
		assertNotEquals(highlight, titles[0].getCurrentTextColor());
		page(3);
		assertEquals(highlight, titles[3].getCurrentTextColor());
		assertTrue(main.findViewById(R.id.community_qiandao) != null);
	}

	@Test
	public void englishCornerOpensTheTextAndPlaysItsAudio() {
		signIn();
		page(1);
		final ListView list = (ListView) main.findViewById(R.id.englishvoa);
		// The list arrives asynchronously, so the test waits until the adapter is set.
		idleUntil(() -> list.getAdapter() != null);
		assertEquals(4, list.getAdapter().getCount());
		news item = (news) list.getAdapter().getItem(2);
		View row = list.getAdapter().getView(2, null, list);
		assertEquals(item.getTitle(), text(row, R.id.voatitle));
		row.performClick();
		// Tapping row 2 starts an activity whose "id" extra is "2".
		Intent intent = shadowOf(app()).peekNextStartedActivity();
		assertEquals("2", intent.getStringExtra("id"));

		// ShadowMediaPlayer needs media info registered for a data source before it can prepare
		// it; here the raw mp3 resource is given a 5000 ms duration.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + R.raw.mp3),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		EnglishText reader = open(EnglishText.class);
		assertEquals(item.getText(), text(reader, R.id.voatext));
		// Read through reflection from the mMediaPlayer field so its state can be checked after
		// each button.
		MediaPlayer player = ReflectionHelpers.getField(reader, "mMediaPlayer");
		click(reader, R.id.sound_on);
		assertTrue(player.isPlaying());
		click(reader, R.id.sound_pause);
		assertFalse(player.isPlaying());
		// Stop after play must leave the player stopped and rewound to position 0.
		click(reader, R.id.sound_on);
		click(reader, R.id.sound_stop);
		assertFalse(player.isPlaying());
		assertEquals(0, player.getCurrentPosition());

		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		android.widget.SeekBar bar = (android.widget.SeekBar) reader.findViewById(R.id.SoundSeekBar);
		// The seek bar spans the music stream's volume range and sets that volume directly.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
		bar.setProgress(3);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		click(reader, R.id.voatextfinish);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定已经阅读完了该篇新闻嘛？", shadowOf(done).getMessage());
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("那就快来写一写您的感受吧~", toast());
		assertEquals(null, BmobUser.getCurrentUser(app(), myuser.class));
	}

	@Test
	public void articleWithoutAudioOpensAndItsSoundButtonsDoNothing() {
		// Article "4" is opened directly; its sound buttons must do nothing, yet the finish dialog
		// still shows.
		Intent intent = new Intent(app(), EnglishText.class).putExtra("id", "4");
		EnglishText reader = Robolectric.buildActivity(EnglishText.class, intent).setup().get();
		idle();
		click(reader, R.id.sound_on);
		click(reader, R.id.sound_pause);
		click(reader, R.id.sound_stop);
		click(reader, R.id.voatextfinish);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void englishCornerLeftBeforeItsListArrives() {
		// The fragment is removed right after being added, and the idle then runs its pending list
		// load against a detached fragment; the test passes if nothing throws.
		EnglishCorner corner = EnglishCorner.newInstance("英语一角");
		FragmentManager fm = main.getSupportFragmentManager();
		fm.beginTransaction().add(R.id.main_fragment, corner).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().remove(corner).commit();
		fm.executePendingTransactions();
		idle();
		assertFalse(corner.isAdded());
	}

	@Test
	public void rantZonePostsLikesAndSendsGuestsToLogin() {
		page(2);
		View send = main.findViewById(R.id.button_send);
		send.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

		myuser user = signIn();
		// Whitespace-only text is refused, while the padded text below is stored trimmed and the
		// input is cleared.
		type(main, R.id.edit_text_out, "   ");
		send.performClick();
		assertEquals("吐槽内容不能为空哦", toast());
		// A unique text lets stored() find exactly one record.
		String text = unique("so many words ");
		type(main, R.id.edit_text_out, " " + text + " ");
		send.performClick();
		idle();
		assertEquals("吐槽成功", toast());
		assertEquals("", text(main, R.id.edit_text_out));
		ListView list = (ListView) main.findViewById(R.id.lv_community);
		// The newest post is at position 0 and starts with zero likes.
		CommunityInfo newest = (CommunityInfo) list.getAdapter().getItem(0);
		assertEquals(text, newest.getComments());
		assertEquals(user.getUsername(), newest.getUsername());
		assertEquals(Integer.valueOf(0), newest.getPrise());

		View row = list.getAdapter().getView(0, null, list);
		// A like raises the count both in the adapter item and in the stored record.
		row.findViewById(R.id.community_like).performClick();
		idle();
		assertEquals(Integer.valueOf(1), ((CommunityInfo) list.getAdapter().getItem(0)).getPrise());
		assertEquals(Integer.valueOf(1), stored(text).getLike());
		row.findViewById(R.id.community_share).performClick();
		assertEquals("分享", toast());
		row.findViewById(R.id.community_comment).performClick();
		assertEquals("评论", toast());
	}

	/**
	 * Queries community_comment by its "text" column and idles for the reply. An error leaves the
	 * list empty, so the size assertion fails in that case too.
	 */
	private static community_comment stored(String text) {
		final List<community_comment> found = new ArrayList<community_comment>();
		BmobQuery<community_comment> q = new BmobQuery<community_comment>();
		q.addWhereEqualTo("text", text);
		q.findObjects(app(), new FindListener<community_comment>() {
			@Override
			public void onSuccess(List<community_comment> list) {
				found.addAll(list);
			}

			@Override
			public void onError(int code, String msg) {
			}
		});
		idle();
		assertEquals(1, found.size());
		return found.get(0);
	}

	private static String month(int add) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, add);
		// Calendar.MONTH is zero-based, hence the + 1 in labels such as "3月".
		return (c.get(Calendar.MONTH) + 1) + "月";
	}

	@Test
	public void checkInOncePerDayAndMonthsMove() {
		page(3);
		ViewPager calendar = (ViewPager) main.findViewById(R.id.vp_calendar);
		// The calendar pager opens at item 498 for the current month; each step moves one month.
		assertEquals(498, calendar.getCurrentItem());
		assertEquals(month(0), text(main, R.id.tvCurrentMonth));
		click(main, R.id.btnNextMonth);
		assertEquals(month(1), text(main, R.id.tvCurrentMonth));
		click(main, R.id.btnNextMonth);
		assertEquals(month(2), text(main, R.id.tvCurrentMonth));
		click(main, R.id.btnPreMonth);
		assertEquals(499, calendar.getCurrentItem());
		assertEquals(month(1), text(main, R.id.tvCurrentMonth));
		calendar.setCurrentItem(498);
		idle();
		assertEquals(month(0), text(main, R.id.tvCurrentMonth));

		// the date as android.text.format.Time gives it (on this host, the framework's clock)
		Time now = new Time();
		now.setToNow();
		// Built like the check-in label: year, month + 1 and day of month.
		String today = now.year + "年" + (now.month + 1) + "月" + now.monthDay + "日";
		assertEquals("今日签到", text(main, R.id.community_qiandao));
		click(main, R.id.community_qiandao);
		assertEquals("今日签到成功，继续坚持哦", toast());
		assertEquals(today + "已签到  √", text(main, R.id.community_qiandao));
		// The day is saved under "TodayTime" in the "MY_RMBCost" preferences, and a second tap on
		// the same day gets the already-checked-in toast.
		assertEquals(today, app().getSharedPreferences("MY_RMBCost", Context.MODE_PRIVATE).getString("TodayTime", null));
		click(main, R.id.community_qiandao);
		assertEquals("今日已签到 √,明天继续坚持哦", toast());
	}

	@Test
	public void calendarCardReportsItsMonthAndTappedDay() {
		final List<CustomDate> months = new ArrayList<CustomDate>();
		final List<CustomDate> taps = new ArrayList<CustomDate>();
		// changeDate fires for each month shown and clickDate for each tapped day.
		CalendarCard card = new CalendarCard(app(), new CalendarCard.OnCellClickListener() {
			@Override
			public void clickDate(CustomDate date) {
				taps.add(date);
			}

			@Override
			public void changeDate(CustomDate date) {
				months.add(date);
			}
		});
		// A 700x600 layout; the taps below assume 100-pixel cells, seven per row.
		card.layout(0, 0, 700, 600);
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		assertEquals(first.get(Calendar.MONTH) + 1, months.get(0).month);
		// row 0 holds the 1st in its weekday's column (Sunday first)
		int column = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		// Row 0 holds the 1st in its weekday's column, and the tap hits that cell's centre.
		tap(card, column * 100 + 50, 50);
		assertEquals(1, taps.get(0).day);
		assertEquals(first.get(Calendar.MONTH) + 1, taps.get(0).month);
		// The bottom-right cell (row 5, column 6) is either day 29 or later of the same month or a
		// day of another month.
		tap(card, 6 * 100 + 50, 5 * 100 + 50);
		assertFalse(taps.get(1).month == taps.get(0).month && taps.get(1).day < 29);
		card.leftSlide();
		first.add(Calendar.MONTH, -1);
		// The year is checked too, so sliding back from January must reach December of the
		// previous year.
		assertEquals(first.get(Calendar.MONTH) + 1, months.get(1).month);
		assertEquals(first.get(Calendar.YEAR), months.get(1).year);
	}

	/**
	 * A down and an up at the same point 50 ms apart, dispatched straight to the view as a tap.
	 */
	private static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
