/*
 * Drives the word-chain game under Robolectric. Each test signs a user in or out, opens the main
 * screen's second tab and taps start, then opens the WordChainActivity intent that tap produced
 * and reads words back from the game's list adapter. Another player's words are written with
 * WordChain.save and appear after idle(). The player's own words go through the input box and the
 * send button. The tests cover the sign-in gate, the music service that starts and stops with the
 * game, refusals shown as toasts, and a countdown that must end when the screen is destroyed.
 */
package com.mirinex.learnword.fragment2;

import static com.mirinex.learnword.Steps.app;
import static com.mirinex.learnword.Steps.idle;
import static com.mirinex.learnword.Steps.next;
import static com.mirinex.learnword.Steps.open;
import static com.mirinex.learnword.Steps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alnemex.person.imp.LoginActivity;
import com.melnetix.learnword.R;
import com.mirinex.learnword.MainActivity;
import com.mirinex.learnword.Steps;
import com.mirinex.learnword.bean.WordChain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The word-chain game behind the second tab's start button. */
@RunWith(RobolectricTestRunner.class)
public class WordChainTest {
	/**
	 * Author given to words saved from outside the game screen, so the game treats them as another
	 * player's words.
	 */
	private static final String OTHER_PLAYER = "seedUser01";

	@Before
	public void setUp() {
		// Runs before every test; the timing checks below use Thread.sleep against the game's
		// countdown.
		Steps.realClock();
	}

	/**
	 * Taps start, runs one second of the main looper's posted work, then checks that the button
	 * has hidden itself before building the game from the next started intent. The second test
	 * shows the launch waits on the looper, so without the idle next() could find nothing.
	 */
	private static ActivityController<WordChainActivity> startGame(MainActivity main) {
		tap(main, R.id.btn_start);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, main.findViewById(R.id.btn_start).getVisibility());
		return open(WordChainActivity.class, next());
	}

	/**
	 * Counts from the end of the list, so fromEnd 0 is the newest row. With 6 rows, fromEnd 1
	 * reads index 6 - 1 - 1 = 4.
	 */
	private static WordChain row(WordChainActivity game, int fromEnd) {
		ListAdapter rows = ((ListView) game.findViewById(R.id.lv_data)).getAdapter();
		return (WordChain) rows.getItem(rows.getCount() - 1 - fromEnd);
	}

	/**
	 * Types into the input box and taps send, the same path a player takes; an empty string
	 * exercises the empty-word check.
	 */
	private static void send(WordChainActivity game, String word) {
		((EditText) game.findViewById(R.id.et_content)).setText(word);
		tap(game, R.id.btn_send);
	}

	@Test
	public void startNeedsASignedInUserThenWordsChainLiveWithMusic() throws Exception {
		// While signed out, the start tap must open the login screen rather than the game.
		Steps.signOut();
		MainActivity main = Steps.main().get();
		tap(main, R.id.b2);
		tap(main, R.id.btn_start);
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

		Steps.signIn(false);
		ActivityController<WordChainActivity> controller = startGame(main);
		WordChainActivity game = controller.get();
		// Starting the game also starts a service by action; resolving that action through the
		// package manager checks that it maps to MusicService.
		Intent music = shadowOf(app()).getNextStartedService();
		assertEquals("com.angel.Android.MUSIC", music.getAction());
		assertEquals(MusicService.class.getName(),
				app().getPackageManager().resolveService(music, 0).serviceInfo.name);
		// The list opens with one to five earlier words, so shown is also the adapter index the
		// next arriving word takes.
		int shown = ((ListView) game.findViewById(R.id.lv_data)).getAdapter().getCount();
		assertTrue(shown >= 1 && shown <= 5);

		// another player's word arrives live and shows with that player's name
		new WordChain(OTHER_PLAYER, "attend").save(app(), null);
		// Lets the live update reach the list before the list is read.
		idle();
		assertEquals("attend", row(game, 0).getWord());
		ListView list = (ListView) game.findViewById(R.id.lv_data);
		// A row from another player carries a name view; own rows, checked below, do not.
		assertNotNull(list.getAdapter().getView(shown, null, list).findViewById(R.id.tv_name));

		send(game, "damage");
		assertEquals("damage", row(game, 0).getWord());
		assertEquals("attend", row(game, 1).getWord());
		// A successful send empties the input box.
		assertEquals("", ((EditText) game.findViewById(R.id.et_content)).getText().toString());
		assertNull("own word in the mine row", list.getAdapter().getView(shown + 1, null, list).findViewById(R.id.tv_name));

		// Destroying the screen stops the same music action it started.
		controller.destroy();
		assertEquals("com.angel.Android.MUSIC", shadowOf(app()).getNextStoppedService().getAction());
		// Two sleeps of over a second with an idle between give any countdown tick time to be
		// posted; if message 1 is still queued afterwards, the countdown has outlived the screen.
		Thread.sleep(1100);
		idle();
		Thread.sleep(1100);
		assertFalse("the countdown ends with the screen", game.mHandler.hasMessages(1));
		Robolectric.buildService(MusicService.class).create().destroy();
	}

	@Test
	public void startShowsAgainOnReturnAndOpensNothingOnceLeft() throws Exception {
		Steps.signIn(false);
		ActivityController<MainActivity> screen = Steps.main();
		MainActivity main = screen.get();
		tap(main, R.id.b2);
		startGame(main);
		// Pausing and resuming must show the start button again after startGame hid it.
		screen.pause().resume();
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_start).getVisibility());

		// A start tap followed at once by leaving the screen must launch nothing once the pending
		// work runs.
		main.findViewById(R.id.btn_start).performClick();
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(next());
	}

	@Test
	public void sendRefusesEmptyMisspeltUnlinkedAndLateWords() throws Exception {
		Steps.signIn(true);
		MainActivity main = Steps.main().get();
		tap(main, R.id.b2);
		WordChainActivity game = startGame(main).get();
		new WordChain(OTHER_PLAYER, "attend").save(app(), null);
		idle();

		// Each refusal is read from the latest toast. The cases are an empty word, a spelling not
		// found, "balance" (which does not begin with the d that ends "attend"), and "Damage",
		// whose capital D also fails the link check.
		send(game, "");
		assertEquals("单词不能为空", ShadowToast.getTextOfLatestToast());
		send(game, "dammage");
		assertEquals("请查看单词拼写是否正确", ShadowToast.getTextOfLatestToast());
		send(game, "balance");
		assertEquals("单词首尾无法连接", ShadowToast.getTextOfLatestToast());
		send(game, "Damage");
		assertEquals("case counts", "单词首尾无法连接", ShadowToast.getTextOfLatestToast());

		// Waits over 16 real seconds so the countdown in tv_num reaches 0; a word sent then is
		// refused, and the newest row stays "attend".
		Thread.sleep(16000);
		idle();
		assertEquals("0", ((android.widget.TextView) game.findViewById(R.id.tv_num)).getText().toString());
		send(game, "damage");
		assertEquals("已超过时间，等待下一个单词吧", ShadowToast.getTextOfLatestToast());
		assertEquals("attend", row(game, 0).getWord());
	}
}
