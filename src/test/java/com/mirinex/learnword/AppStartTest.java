/*
 * Launches SplashActivity through Steps and checks the first launch. It expects the database file,
 * ten words for the day, three services started in a fixed order, and a guide whose last page
 * shows a button that leads to MainActivity. A later launch on the same day goes straight to
 * MainActivity and keeps word_today as it was. On the main screen, the tab buttons change which
 * views are shown, and the title buttons open login, profile or settings depending on whether
 * someone is signed in.
 */
package com.mirinex.learnword;

import static com.mirinex.learnword.Steps.app;
import static com.mirinex.learnword.Steps.column;
import static com.mirinex.learnword.Steps.launch;
import static com.mirinex.learnword.Steps.next;
import static com.mirinex.learnword.Steps.open;
import static com.mirinex.learnword.Steps.tap;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alnemex.person.imp.LoginActivity;
import com.alnemex.person.imp.MainSettings;
import com.alnemex.person.imp.PersonMainActivity;
import com.melnetix.learnword.R;
import com.mirinex.learnword.service.AlarmNotificationService;
import com.mirinex.learnword.service.LockScreenService;
import com.mirinex.learnword.service.WordNotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The app's start (SplashActivity, the first-run guide) and the main screen's tabs and entries. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void setUp() {
		// Each test starts from the current date and with no signed-in user.
		Steps.realClock();
		Steps.signOut();
	}

	@Test
	public void firstLaunchPreparesTheDayStartsServicesAndTheGuideLeadsToMain() throws Exception {
		Intent guide = launch();
		assertTrue(new File(Learnword_DBManager.DB_PATH, "learnword.db").isFile());
		assertEquals(asList("10"), column("select count(*) from word_today"));
		List<String> services = new ArrayList<String>();
		// Each call takes one intent off the started-service queue, so the loop ends once the
		// queue is empty.
		for (Intent s; (s = shadowOf(app()).getNextStartedService()) != null;) {
			services.add(s.getComponent().getClassName());
		}
		assertEquals(asList(LockScreenService.class.getName(), WordNotificationService.class.getName(),
				AlarmNotificationService.class.getName()), services);

		FirstActivity first = open(FirstActivity.class, guide).get();
		View button = first.findViewById(R.id.btn);
		View pages = first.findViewById(R.id.scrollLayout);
		// The guide opens on a page without the button; two swipes reach the last page.
		assertFalse(button.isShown());
		swipeLeft(pages);
		swipeLeft(pages);
		assertTrue("the last page shows the button", button.isShown());
		tap(first, R.id.btn);
		assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(first.isFinishing());
	}

	@Test
	public void laterLaunchTheSameDayOpensMainAndKeepsTheDaysWords() throws Exception {
		launch();
		// Marking every row as shown three times lets the second launch prove that it kept these
		// rows rather than drawing new ones.
		Steps.sql("update word_today set times=3");
		List<String> words = column("select word from word_today");
		Intent second = launch();
		assertEquals(MainActivity.class.getName(), second.getComponent().getClassName());
		assertEquals(words, column("select word from word_today where times=3"));
	}

	@Test
	public void mainScreenSwitchesTabsAndOpensAccountAndSettings() throws Exception {
		MainActivity main = Steps.main().get();
		assertTrue(main.findViewById(R.id.btn_learn).isShown());
		tap(main, R.id.b2);
		assertTrue(main.findViewById(R.id.btn_start).isShown());
		assertFalse(main.findViewById(R.id.btn_learn).isShown());
		tap(main, R.id.b3);
		assertTrue(main.findViewById(R.id.id_indicator).isShown());
		tap(main, R.id.b4);
		assertTrue(main.findViewById(R.id.learnBook).isShown());
		assertFalse(main.findViewById(R.id.btn_start).isShown());
		tap(main, R.id.b1);
		assertTrue(main.findViewById(R.id.btn_learn).isShown());

		// With no one signed in, the left title opens LoginActivity; after signIn the same tap
		// opens PersonMainActivity.
		tap(main, R.id.title_left_text);
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		Steps.signIn(false);
		tap(main, R.id.title_left_text);
		assertEquals(PersonMainActivity.class.getName(), next().getComponent().getClassName());
		tap(main, R.id.title_right_text);
		assertEquals(MainSettings.class.getName(), next().getComponent().getClassName());
	}

	/** Drags a page sideways by most of its width, as a finger does. */
	private static void swipeLeft(View view) {
		float width = view.getWidth();
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		// The gesture starts at 90% of the width and moves left in eight steps of 10%, 40 ms
		// apart, then lifts at 10% of the width at 400 ms, so the events form one timed drag.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width * 0.9f, y, 0));
		for (int i = 1; i <= 8; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 40, MotionEvent.ACTION_MOVE, width * (0.9f - 0.1f * i), y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, width * 0.1f, y, 0));
		// Lets the main looper run the page change that the gesture sets off.
		Steps.idle();
	}
}
