/*
 * Checks the three lock-screen quizzes against a small word_today table rebuilt before each test.
 * In it, balance has times 0 and three other words have times 2, so balance comes up first. Once
 * created, LockScreenService opens one quiz on a screen-off broadcast, chosen by the stored style.
 * The gesture quiz hides letters of a word and unlocks when they are traced across its 3-by-3
 * letter grid. The translation quiz unlocks after right choices, and the card quiz unlocks on its
 * last page. The times column shows what each showing and each first-try answer add.
 */
package com.mirinex.learnword.lock;

import static com.mirinex.learnword.Steps.app;
import static com.mirinex.learnword.Steps.column;
import static com.mirinex.learnword.Steps.idle;
import static com.mirinex.learnword.Steps.next;
import static com.mirinex.learnword.Steps.open;
import static com.mirinex.learnword.Steps.sql;
import static com.mirinex.learnword.Steps.tap;
import static com.mirinex.learnword.Steps.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import com.melnetix.learnword.R;
import com.mirinex.learnword.Steps;
import com.mirinex.learnword.bean.LockWordBean;
import com.mirinex.learnword.service.LockScreenService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/** The lock screens LockScreenService opens when the screen goes off, and how they grade answers. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
	/**
	 * The translation quiz's four answer buttons, in layout order.
	 */
	private static final int[] RADIOS = { R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3 };

	@Before
	public void setUp() throws Exception {
		Steps.realClock();
		Steps.launch();
		// today's words; "balance" has been seen least
		sql("delete from word_today");
		for (String word : new String[] { "balance", "absent", "benefit", "climate" }) {
			sql("insert into word_today select word,trans,phonetic,eg,? from word_cet4 where word=?",
					word.equals("balance") ? 0 : 2, word);
		}
	}

	/**
	 * commit() writes synchronously, so the screen opened next reads the new value.
	 */
	private static void lockSetting(String key, int value) {
		app().getSharedPreferences("lockSetting", Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}

	private static String times(String word) {
		return column("select times from word_today where word=?", word).get(0);
	}

	/**
	 * The service starts quizzes with this flag, so the tests open them the same way.
	 */
	private static Intent lockIntent(Class<? extends Activity> type) {
		return new Intent(app(), type).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/** Traces the grid cells that show the letters, in order. */
	private static void trace(LockActivity1 lock, String letters) {
		View grid = lock.findViewById(R.id.gv);
		int[] tv = { R.id.tv0, R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6, R.id.tv7, R.id.tv8 };
		// Touch points are cell centres, with both axes scaled by the width as if the grid were
		// square. For example, cell 5 gives x = 5w/6 and y = 3w/6.
		float w = grid.getWidth();
		long t = SystemClock.uptimeMillis();
		for (int k = 0; k < letters.length(); k++) {
			int cell = 0;
			// Takes the first cell showing the letter; a letter missing from the grid runs past
			// the array and throws.
			while (!text(lock, tv[cell]).equals(letters.substring(k, k + 1))) {
				cell++;
			}
			// The first letter presses down and later letters move; an up event 10 ms after the
			// last one ends the trace.
			int action = k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			float x = (2 * (cell % 3) + 1) * w / 6, y = (2 * (cell / 3) + 1) * w / 6;
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 20, action, x, y, 0));
			if (k == letters.length() - 1) {
				grid.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 20 + 10, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
		idle();
	}

	@Test
	public void screenOffOpensTheChosenQuizAndTracingTheHiddenLettersUnlocks() throws Exception {
		ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class).create();
		Intent opened = null;
		// Tries styles 2, 1 and 0, so the last quiz opened is the gesture one the rest of the test
		// uses; style n opens quiz class n + 1.
		for (int style = 2; style >= 0; style--) {
			lockSetting("style", style);
			app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
			idle();
			opened = next();
			assertEquals(asList(LockActivity1.class, LockActivity2.class, LockActivity3.class).get(style).getName(),
					opened.getComponent().getClassName());
			assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		}
		LockActivity1 lock = open(LockActivity1.class, opened).get();
		// The hidden part starts at index 2 and is half the length: for balance, 7 / 2 = 3
		// letters, "lan".
		assertEquals("ba _ _ _ce", text(lock, R.id.tv_word));
		assertEquals(column("select trans from word_cet4 where word='balance'").get(0), text(lock, R.id.tv_trans));
		trace(lock, "lan");
		assertEquals("balance", text(lock, R.id.tv_word));
		assertTrue(lock.isFinishing());
		// Times goes from 0 to 5: one for the showing and four for a right first try.
		assertEquals("shown once, right at the first try", "5", times("balance"));
		service.destroy();
		// Reads the service's private keyguard lock by reflection, to check that destroying the
		// service enables it again.
		KeyguardManager.KeyguardLock keyguard = (KeyguardManager.KeyguardLock) field(service.get(), "keyguardLock");
		assertTrue("the system lock screen is back", shadowOf(keyguard).isEnabled());
	}

	/**
	 * Looks only at fields declared on the object's own class; a field inherited from a superclass
	 * throws NoSuchFieldException.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	@Test
	public void shortWordsAndShortListsStillMakeQuizzes() throws Exception {
		sql("delete from word_today");
		// With a single word there is no other translation to draw, so getOtherTrans must return
		// rather than loop.
		sql("insert into word_today values('an','一个','æn','',0)");
		// one word today: there is no wrong translation, and asking for one returns
		Thread ask = new Thread(() -> new LockWordBean().getOtherTrans());
		// A daemon thread with a 3-second join lets the test fail instead of hanging if the draw
		// never ends.
		ask.setDaemon(true);
		ask.start();
		ask.join(3000);
		assertFalse("no endless draw", ask.isAlive());
		lockSetting("times", 0);
		LockActivity2 quiz = open(LockActivity2.class, lockIntent(LockActivity2.class)).get();
		pick(quiz, true);
		assertTrue(quiz.isFinishing());

		// a two-letter word hides its second letter; a capital can be hidden too
		sql("insert into word_today values('e-Mail','电子邮件','ˈiːmeɪl','',9)");
		LockActivity1 lock = open(LockActivity1.class, lockIntent(LockActivity1.class)).get();
		assertEquals("a _", text(lock, R.id.tv_word));
		trace(lock, "n");
		assertTrue(lock.isFinishing());
		lock = open(LockActivity1.class, lockIntent(LockActivity1.class)).get();
		// e-Mail hides the 3 letters from index 2, capital M included, and the trace must match
		// that case.
		assertEquals("e- _ _ _l", text(lock, R.id.tv_word));
		trace(lock, "Mai");
		assertTrue(lock.isFinishing());
	}

	@Test
	public void gestureQuizGivesNoCreditAfterAWrongTraceOrTheHint() {
		LockActivity1 lock = open(LockActivity1.class, lockIntent(LockActivity1.class)).get();
		// The right letters traced in the wrong order show the tip and keep the screen open.
		trace(lock, "nal");
		assertEquals(View.VISIBLE, lock.findViewById(R.id.tips).getVisibility());
		assertFalse(lock.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		trace(lock, "lan");
		assertTrue(lock.isFinishing());
		// Times 0 becomes 1: the word is counted as shown but gets no first-try credit.
		assertEquals("1", times("balance"));

		lock = open(LockActivity1.class, lockIntent(LockActivity1.class)).get();
		String word = text(lock, R.id.tv_trans);
		tap(lock, R.id.btn_onDraw);
		// Balance, now at 1 and still the least seen, comes up again; after using the hint it
		// gains only the 1 for the showing, giving 2.
		View hint = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		String shown = text(hint, R.id.wordTip);
		assertEquals(column("select trans from word_today where word=?", shown), asList(word));
		assertEquals(column("select phonetic from word_today where word=?", shown).get(0), text(hint, R.id.wordPronounce));
		String hidden = shown.substring(2, 2 + shown.length() / 2);
		trace(lock, hidden);
		assertTrue(lock.isFinishing());
		assertEquals("2", times(shown));
	}

	/**
	 * Clicks the first button whose text equals (right true) or differs from (right false) the
	 * shown word's translation; if none qualifies, nothing is clicked.
	 */
	private static void pick(LockActivity2 lock, boolean right) {
		String trans = column("select trans from word_today where word=?", text(lock, R.id.tv_word)).get(0);
		for (int id : RADIOS) {
			RadioButton radio = (RadioButton) lock.findViewById(id);
			if (radio.getText().toString().equals(trans) == right) {
				radio.performClick();
				idle();
				return;
			}
		}
	}

	@Test
	public void translationQuizUnlocksAfterTheChosenNumberAndCreditsOnlyFirstTries() {
		lockSetting("times", 1);
		LockActivity2 lock = open(LockActivity2.class, lockIntent(LockActivity2.class)).get();
		assertTrue(text(lock, R.id.time).matches("\\d\\d:\\d\\d"));
		String first = text(lock, R.id.tv_word);
		pick(lock, false);
		assertEquals(View.VISIBLE, lock.findViewById(R.id.tips).getVisibility());
		String trans = column("select trans from word_today where word=?", first).get(0);
		for (int id : RADIOS) {
			RadioButton radio = (RadioButton) lock.findViewById(id);
			// After a wrong pick, the right answer turns red and the others stay white.
			assertEquals(radio.getText().toString().equals(trans) ? Color.RED : Color.WHITE, radio.getCurrentTextColor());
		}
		pick(lock, true);
		// The first word's times goes 0 to 1 on its first showing, then 1 to 2 when the uncredited
		// right pick brings it back, then 2 to 6 with the first-try +4.
		assertEquals("no credit: still the least seen, it comes back", first, text(lock, R.id.tv_word));
		assertEquals("2", times(first));
		pick(lock, true);
		assertEquals("two showings and a first-try +4", "6", times(first));
		assertFalse(lock.isFinishing());
		pick(lock, true);
		assertTrue("three words answered", lock.isFinishing());
	}

	@Test
	public void cardsUnlockOnTheEndPage() {
		lockSetting("times", 1);
		LockActivity3 lock = open(LockActivity3.class, lockIntent(LockActivity3.class)).get();
		View cards = lock.findViewById(R.id.ScrollLayout);
		// Four cards and three page dots; each loop pass swipes one card forward until the last
		// card finishes the screen.
		assertEquals(4, ((android.view.ViewGroup) cards).getChildCount());
		assertEquals(3, ((android.view.ViewGroup) lock.findViewById(R.id.llayout)).getChildCount());
		assertTrue(text(lock, R.id.date).length() > 0);
		float w = cards.getWidth();
		for (int page = 1; page <= 3; page++) {
			assertFalse(lock.isFinishing());
			long t = SystemClock.uptimeMillis();
			// Each swipe runs right to left across most of the width.
			cards.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, 50, 0));
			cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, w * 0.5f, 50, 0));
			cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, w * 0.1f, 50, 0));
			idle();
			if (page < 3) {
				// The dot for the current page is disabled; the check is skipped on the final
				// swipe, where the screen finishes instead.
				assertFalse("current page dot", ((android.view.ViewGroup) lock.findViewById(R.id.llayout)).getChildAt(page).isEnabled());
			}
		}
		assertTrue(lock.isFinishing());
	}
}
