/*
 * Drives the word-learning screen under Robolectric, starting from the first tab's learn button,
 * and checks what it shows against the local unlockword.db and the Bmob cloud. Helpers read the
 * same database file the activity uses, fill in and send the latest comment dialog, and collect
 * the items held by the comment and sentence lists. The signed-in test takes one word through
 * next, comment, favourite and share in that order, because commenting and favouriting only work
 * after a cloud word row is saved midway. The signed-out test checks that favourite and comment
 * are each refused with a toast.
 */
package com.fenvidor.learn.ui;

import static com.mirinex.learnword.Steps.app;
import static com.mirinex.learnword.Steps.idle;
import static com.mirinex.learnword.Steps.next;
import static com.mirinex.learnword.Steps.open;
import static com.mirinex.learnword.Steps.tap;
import static com.mirinex.learnword.Steps.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.FindListener;

import com.fenvidor.imp.adapter.CommentsInfos;
import com.fenvidor.imp.adapter.SentenceInfos;
import com.fenvidor.imp.bean.favorate;
import com.fenvidor.imp.bean.myuser;
import com.fenvidor.imp.bean.wordlearned;
import com.fenvidor.imp.bean.wordwithsentence;
import com.melnetix.learnword.R;
import com.mirinex.learnword.Steps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/** Learning new words: LearnFragment's learn button opens LearnNewWord. */
@RunWith(RobolectricTestRunner.class)
public class LearnNewWordTest {

	@Before
	public void setUp() {
		// Runs before every test, ahead of any activity being opened.
		Steps.realClock();
	}

	/**
	 * The tap must come first, so that next() has a started intent to hand to open.
	 */
	private static LearnNewWord openFromFirstTab() throws Exception {
		tap(Steps.main().get(), R.id.btn_learn);
		return open(LearnNewWord.class, next()).get();
	}

	private static List<String> rows(LearnNewWord learn, String sql, String... args) {
		// Opens the database through the activity's getDatabasePath, so the queries read the file
		// the screen itself reads.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(learn.getDatabasePath("unlockword.db"), null);
		Cursor c = db.rawQuery(sql, args);
		List<String> out = new ArrayList<String>();
		// Only the first column of each row is kept, as a string, and the cursor and database are
		// closed before returning.
		while (c.moveToNext()) {
			out.add(c.getString(0));
		}
		c.close();
		db.close();
		return out;
	}

	private static void comment(String text) {
		// Uses the most recently shown dialog, so a tap that opens the comment dialog must come
		// first; idle runs the posted work, such as the toast and list refresh, before this
		// returns.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.writewordcomment)).setText(text);
		dialog.findViewById(R.id.sentcomment).performClick();
		idle();
	}

	private static List<String> comments(LearnNewWord learn, int list) {
		ListAdapter adapter = ((ListView) learn.findViewById(list)).getAdapter();
		List<String> out = new ArrayList<String>();
		// A list that has no adapter yet gives an empty result instead of failing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			out.add(((CommentsInfos) adapter.getItem(i)).getComments());
		}
		return out;
	}

	private static String[] shownWord(LearnNewWord learn) {
		String word = text(learn, R.id.wordname);
		// Takes the first id whose wordkey matches the shown word; no match would throw
		// IndexOutOfBoundsException.
		String id = rows(learn, "select id from dictionary where wordkey=?", word).get(0);
		assertEquals(rows(learn, "select translation from dictionary where id=?", id).get(0),
				text(learn, R.id.wordmeaning));
		ListAdapter sentences = ((ListView) learn.findViewById(R.id.listviewsentence)).getAdapter();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < sentences.getCount(); i++) {
			SentenceInfos s = (SentenceInfos) sentences.getItem(i);
			shown.add(s.getEnglishtrans() + "|" + s.getChinesetrans());
		}
		// The SQL joins each row as english|chinese, the same form the loop builds from each
		// adapter item, so the two lists compare element by element and in row order.
		assertEquals(rows(learn, "select englishtrans||'|'||chinesetrans from sentence where id=?", id), shown);
		return new String[] { word, id };
	}

	@Test
	public void wordMeaningSentencesNextCommentsFavouriteAndShare() throws Exception {
		myuser me = Steps.signIn(false);
		LearnNewWord learn = openFromFirstTab();
		String[] first = shownWord(learn);
		// Slot 0 counts favourites and slot 1 counts learned-word rows; an array is used because
		// the anonymous listeners can only write through a final reference.
		final int[] cloudRows = new int[2];

		// two words on: the following dictionary rows, each recorded as learned in the cloud
		tap(learn, R.id.nextnewword);
		tap(learn, R.id.nextnewword);
		String[] word = shownWord(learn);
		// Example: if the first word has rowid 5 it sits at offset 4, so two words on is offset 6,
		// which is row + 1; this holds while rowids start at 1 with no gaps.
		int row = Integer.parseInt(rows(learn, "select rowid from dictionary where id=?", first[1]).get(0));
		assertEquals(rows(learn, "select wordkey from dictionary limit 1 offset ?", String.valueOf(row + 1)), asList(word[0]));
		BmobQuery<wordlearned> learned = new BmobQuery<wordlearned>();
		learned.addWhereEqualTo("word", word[0]);
		// The learned count is not asserted here but together with the favourite count after the
		// later idle.
		learned.findObjects(app(), new FindListener<wordlearned>() {
			@Override
			public void onSuccess(List<wordlearned> list) {
				cloudRows[1] = list.size();
			}

			@Override
			public void onError(int code, String msg) {
			}
		});

		// not in the cloud yet: no comments, and commenting is refused
		assertEquals("该单词暂未上传至云端，暂无法评论", text(learn, R.id.noperfectcomment));
		tap(learn, R.id.word_comment);
		comment("first");
		assertEquals("对不起，该单词暂未上传至云端，暂无法对其进行评论", ShadowToast.getTextOfLatestToast());

		// Saving a row with the shown word and id puts the word in the cloud; idle lets the save
		// finish so later taps find it, and its objectId keys the favourite query.
		wordwithsentence cloud = new wordwithsentence();
		cloud.setWord(word[0]);
		cloud.setId(word[1]);
		cloud.save(app(), null);
		idle();

		tap(learn, R.id.word_favorate);
		assertEquals("收藏成功，可以在主页收藏内查看该单词", ShadowToast.getTextOfLatestToast());
		BmobQuery<favorate> kept = new BmobQuery<favorate>();
		kept.addWhereEqualTo("wordwithsentence", cloud.getObjectId());
		kept.findObjects(app(), new FindListener<favorate>() {
			@Override
			public void onSuccess(List<favorate> list) {
				cloudRows[0] = list.size();
			}

			@Override
			public void onError(int code, String msg) {
			}
		});
		idle();
		// Both counts are joined into one string so a failure reports both values at once.
		assertEquals("one favourite, one learned word", "1 1", cloudRows[0] + " " + cloudRows[1]);

		// the commenter's icon comes from a server that answers only after 15 s: the lists don't wait for it
		ServerSocket slow = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread server = new Thread(() -> {
			try {
				while (true) {
					Socket peer = slow.accept();
					new Thread(() -> {
						try {
							Thread.sleep(15000);
							peer.close();
						} catch (Exception e) {
						}
					}).start();
				}
			} catch (IOException e) {
			}
		});
		// A daemon thread does not keep the JVM alive; closing slow later makes accept throw
		// IOException, which ends the loop.
		server.setDaemon(true);
		server.start();
		// The signed-in user's icon is pointed at the slow server before commenting, so the
		// comment lists try to load it.
		me.setIcon(new BmobFile("me.png", "group1", "http://127.0.0.1:" + slow.getLocalPort() + "/me.png"));
		me.update(app(), null);
		long start = System.currentTimeMillis();
		tap(learn, R.id.word_comment);
		comment("first");
		assertEquals("单词评论发表成功", ShadowToast.getTextOfLatestToast());
		tap(learn, R.id.word_comment);
		comment("second");
		// The elapsed time spans both comments, including their dialogs and idles.
		assertTrue("icons are fetched off the main thread", System.currentTimeMillis() - start < 15000);
		slow.close();
		// onCreate loads twice; each comment still shows once
		assertEquals(asList("second", "first"), comments(learn, R.id.listviewcomment1));
		assertEquals(asList("first", "second"), comments(learn, R.id.listviewcomment2));
		assertEquals(View.GONE, learn.findViewById(R.id.noperfectcomment).getVisibility());

		// no external storage: the word is shared as text
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		tap(learn, R.id.word_share);
		assertEquals("text/plain", ((Intent) next().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Once storage is mounted, sharing writes a screenshot under ciyi/ScreenImage and the
		// chooser wraps an ACTION_SEND intent.
		tap(learn, R.id.word_share);
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		File[] shots = new File(Environment.getExternalStorageDirectory(), "ciyi/ScreenImage").listFiles();
		// A count of exactly one means the unmounted share left no file in that directory.
		assertEquals(1, shots.length);
		assertTrue(shots[0].getName().matches("ScreenShoot\\d+\\.png"));
	}

	@Test
	public void signedOutUserCannotKeepOrCommentAWord() throws Exception {
		// Signing out before the screen opens makes both taps take the signed-out path; each toast
		// is read right after its tap, because only the latest one can be read.
		Steps.signOut();
		LearnNewWord learn = openFromFirstTab();
		tap(learn, R.id.word_favorate);
		assertEquals("您还没有登录哦，先登录再收藏吧", ShadowToast.getTextOfLatestToast());
		tap(learn, R.id.word_comment);
		assertEquals("您还没有登录哦，先登录再评论吧", ShadowToast.getTextOfLatestToast());
	}
}
