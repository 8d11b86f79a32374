/*
 * Checks the rollover SplashActivity runs when local_setting's tableDate is not today. Words shown
 * five times move to word_learn and get tag 1 in their book, day_process gets a row with their
 * count, and a new set fills word_today. The tests move the stored date into the past with SQL and
 * launch again, and setLearn changes the book and the daily count in the learnSetting preferences.
 */
package com.mirinex.learnword;

import static com.mirinex.learnword.Steps.app;
import static com.mirinex.learnword.Steps.column;
import static com.mirinex.learnword.Steps.launch;
import static com.mirinex.learnword.Steps.sql;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** The day rollover SplashActivity runs on launch, and how it picks the day's words. */
@RunWith(RobolectricTestRunner.class)
public class SplashRolloverTest {

	@Before
	public void setUp() {
		Steps.realClock();
	}

	/**
	 * Writes with commit, so the values are stored before the next launch reads them.
	 */
	private static void setLearn(int table, int number) {
		app().getSharedPreferences("learnSetting", Context.MODE_PRIVATE).edit()
				.putInt("table", table).putInt("number", number).commit();
	}

	@Test
	public void newDayFilesYesterdaysLearnedWordsAndDrawsTheNextInOrder() throws Exception {
		launch();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(asList(today), column("select tableDate from local_setting"));
		List<String> book = column("select word from word_cet4");
		// a pool of 30 is under 5 x 10, so the first ten are taken in order, unseen
		assertEquals(book.subList(0, 10), column("select word from word_today"));
		assertEquals(asList("0"), column("select distinct times from word_today"));
		assertTrue("nothing learned on the shipped date", column("select day from day_process").isEmpty());

		// Three words at five showings count as learned; the word at four does not, so it stays
		// for the next draw.
		sql("update word_today set times=5 where word in (?,?,?)", book.get(0), book.get(1), book.get(2));
		sql("update word_today set times=4 where word=?", book.get(3));
		// A past date makes the next launch roll over.
		sql("update local_setting set tableDate='2016-05-01'");
		launch();

		// One row for the old date, counting the three learned words.
		assertEquals(asList("2016-05-01|3"), column("select day||'|'||number from day_process"));
		assertEquals(book.subList(0, 3), column("select word from word_learn where day='2016-05-01'"));
		assertEquals(book.subList(0, 3), column("select word from word_cet4 where tag=1"));
		// Learned words leave the pool, so the next ten start at book index 3, with the word shown
		// four times among them.
		assertEquals(book.subList(3, 13), column("select word from word_today"));
		assertEquals(asList(today), column("select tableDate from local_setting"));
	}

	@Test
	public void poolOfFiveTimesTheCountIsSampledAtRandomAndASmallPoolIsCapped() throws Exception {
		launch();
		for (int i = 0; i < 20; i++) {
			// Twenty added words bring the unlearned pool in word_cet4_learn to 50, which is five
			// times the ten drawn.
			sql("insert into word_cet4 values(?,?,?,?,0)", "extra" + (char) ('a' + i), "额外", "/x/", "eg");
		}
		List<String> pool = column("select word from word_cet4_learn");
		assertEquals(50, pool.size());
		sql("update local_setting set tableDate='2016-05-01'");
		launch();
		List<String> drawn = column("select word from word_today");
		assertEquals(10, drawn.size());
		assertTrue(pool.containsAll(drawn));
		// A draw that matches the first ten in order would show the pool was not shuffled.
		assertNotEquals("drawn at random, not in order", pool.subList(0, 10), drawn);

		// 50 a day from the 30 words of the CET-6 book: all 30, in order
		setLearn(1, 3);
		sql("update local_setting set tableDate='2016-05-02'");
		launch();
		assertEquals(column("select word from word_cet6"), column("select word from word_today"));
	}
}
