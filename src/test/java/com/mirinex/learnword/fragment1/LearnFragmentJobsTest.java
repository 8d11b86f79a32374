/*
 * Drives the first tab of MainActivity through Steps. It covers the today counters and the
 * progress ring, the review screen built from day_process and word_learn, and word search over the
 * local books. Data is changed with SQL, and then the screen is paused and resumed, a tab is
 * tapped or the app is launched again, so that the views read the data afresh.
 */
package com.mirinex.learnword.fragment1;

import static com.mirinex.learnword.Steps.column;
import static com.mirinex.learnword.Steps.next;
import static com.mirinex.learnword.Steps.open;
import static com.mirinex.learnword.Steps.sql;
import static com.mirinex.learnword.Steps.tap;
import static com.mirinex.learnword.Steps.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.melnetix.learnword.R;
import com.mirinex.learnword.MainActivity;
import com.mirinex.learnword.Steps;
import com.mirinex.learnword.search.SearchActivity;
import com.mirinex.learnword.view.MyScaleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** The first tab: progress dial, review history and word search. */
@RunWith(RobolectricTestRunner.class)
public class LearnFragmentJobsTest {

	@Before
	public void setUp() {
		Steps.realClock();
	}

	/** Learned / not yet learned numbers shown on the ring. */
	private static String ring(MainActivity main) throws Exception {
		// Reads private fields of MyScaleView by reflection and joins them as total/top/bottom,
		// for example 30/5/25.
		MyScaleView dial = (MyScaleView) main.findViewById(R.id.scaleView);
		StringBuilder out = new StringBuilder();
		for (String name : new String[] { "totalNum", "topNum", "bottomNum" }) {
			Field f = MyScaleView.class.getDeclaredField(name);
			f.setAccessible(true);
			// Puts a slash before every value except the first.
			out.append(out.length() == 0 ? "" : "/").append(f.getInt(dial));
		}
		return out.toString();
	}

	@Test
	public void dialShowsTodaysCountsAndTheBookChosenInSettings() throws Exception {
		ActivityController<MainActivity> controller = Steps.main();
		MainActivity main = controller.get();
		// A new day: ten words to learn and none learned, and the default book holds 30 words with
		// none learned.
		assertEquals("10", text(main, R.id.tv_learning));
		assertEquals("0", text(main, R.id.tv_learned));
		assertEquals("30/0/30", ring(main));
		// drawn in software too: each restore has its save
		main.findViewById(R.id.scaleView).draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));

		// four of today's words reach five showings; back on the screen the counts follow
		sql("update word_today set times=5 where rowid<=4");
		// Pause and resume make the screen count again from word_today: 10 words with 4 of them at
		// five showings gives 6 learning and 4 learned.
		controller.pause().resume();
		assertEquals("6", text(main, R.id.tv_learning));
		assertEquals("4", text(main, R.id.tv_learned));

		// the CET-6 book, five of its words learned, chosen in the settings tab
		sql("update word_cet6 set tag=1 where rowid<=5");
		tap(main, R.id.b4);
		tap(main, R.id.learnBook);
		Steps.choose(1);
		controller.pause().resume();
		// The ring's values are 30 words in the book, 5 tagged learned and 30 - 5 = 25 left.
		assertEquals("30/5/25", ring(main));

		// next day: today's words come from CET-6
		sql("update local_setting set tableDate='2016-05-01'");
		// Steps.main launches again through SplashActivity, which rolls the day over because the
		// stored date is in the past.
		MainActivity tomorrow = Steps.main().get();
		assertEquals("30/5/25", ring(tomorrow));
		assertEquals("10", text(tomorrow, R.id.tv_learning));
		assertEquals("0", text(tomorrow, R.id.tv_learned));
		// The new ten are the first ten of word_cet6_learn in order, matching the rule that a pool
		// under five times the count (25 < 50) is taken in order.
		assertEquals(column("select word from word_cet6_learn limit 10"), column("select word from word_today"));
	}

	@Test
	public void reviewListsStudyDaysNewestFirstWithTheirWords() throws Exception {
		MainActivity main = Steps.main().get();
		// Two study days with two words and one word; the later date must be listed first.
		sql("insert into day_process values('2016-05-01',2)");
		sql("insert into day_process values('2016-05-03',1)");
		sql("insert into word_learn values('absent','缺席的','/x/','eg','2016-05-01')");
		sql("insert into word_learn values('accept','接受','/x/','eg','2016-05-01')");
		sql("insert into word_learn values('allow','允许','/x/','eg','2016-05-03')");
		tap(main, R.id.btn_review);

		ReviewWordActivity review = open(ReviewWordActivity.class, next()).get();
		// The day count comes from the two day_process rows and the word count from the three
		// word_learn rows.
		assertEquals("已学习2天", text(review, R.id.tv_daySum));
		assertEquals("共3个单词", text(review, R.id.tv_wordSum));
		ExpandableListView list = (ExpandableListView) review.findViewById(R.id.expandlist);
		ExpandableListAdapter days = list.getExpandableListAdapter();
		// Groups are dates, newest first; each group's children are that day's words in the order
		// inserted here.
		assertEquals(asList("2016-05-03", "2016-05-01"), asList(days.getGroup(0), days.getGroup(1)));
		assertEquals(2, days.getChildrenCount(1));
		assertEquals(asList("absent", "accept"), asList(days.getChild(1, 0), days.getChild(1, 1)));
		// Builds row views with no view to reuse, to check the texts that the adapter binds.
		assertEquals("2016-05-03", text(days.getGroupView(0, false, null, list), R.id.tv_time));
		assertEquals("allow", text(days.getChildView(0, 0, true, null, list), R.id.tv_word));
	}

	@Test
	public void searchShowsTheWordFromTheLocalBooksOrNothing() throws Exception {
		MainActivity main = Steps.main().get();
		tap(main, R.id.iv_search);
		SearchActivity search = open(SearchActivity.class, next()).get();

		((EditText) search.findViewById(R.id.search_word_et)).setText("Abandon");
		tap(search, R.id.search_iv);
		assertEquals("abandon", text(search, R.id.head_word));
		assertEquals(asList(text(search, R.id.translation_tv) + "|" + text(search, R.id.Pron_tv) + "|"
				+ text(search, R.id.orig_tv)), column("select trans||'|'||phonetic||'|'||eg from word_cet6 where word='abandon'"));

		((EditText) search.findViewById(R.id.search_word_et)).setText("qwertyz");
		// A word found in no book leaves all four fields empty.
		tap(search, R.id.search_iv);
		assertEquals("", text(search, R.id.head_word) + text(search, R.id.translation_tv)
				+ text(search, R.id.Pron_tv) + text(search, R.id.orig_tv));
	}
}
