package com.mirinex.learnword;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;

import com.fenvidor.imp.bean.myuser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Test steps shared by the word-learning tests: launching, the local database, the signed-in user. */
public final class Steps {
	private static int users;

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The device clock at the real time (Robolectric's starts in 1970), as on a phone. */
	public static void realClock() {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Launches SplashActivity as the launcher does; returns the screen it opens once its worker is done. */
	public static Intent launch() throws InterruptedException {
		Robolectric.buildActivity(SplashActivity.class).setup();
		for (int i = 0; i < 200; i++) {
			Intent next = shadowOf(app()).getNextStartedActivity();
			if (next != null) {
				Thread.sleep(50);
				idle();
				return next;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("SplashActivity opened no screen");
	}

	/** Opens the screen an intent names, after checking it is the expected one. */
	public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		assertNotNull("no screen was started", intent);
		assertEqualsClass(type, intent);
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle();
		return controller;
	}

	/** A later launch (the guide already seen): SplashActivity, then the main screen it opens. */
	public static ActivityController<MainActivity> main() throws InterruptedException {
		app().getSharedPreferences("learnword", Context.MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
		Intent main = launch();
		shadowOf(app()).clearStartedServices();
		return open(MainActivity.class, main);
	}

	/** Picks an item in the single-choice dialog on screen and confirms it. */
	public static void choose(int item) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getListView().performItemClick(null, item, item);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void assertEqualsClass(Class<?> type, Intent intent) {
		if (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getName() + " but got " + intent);
		}
	}

	/** Taps a view of the screen and lets the main looper run what follows. */
	public static void tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	/** The screen started last, or null. */
	public static Intent next() {
		return shadowOf(app()).getNextStartedActivity();
	}

	public static SQLiteDatabase db() {
		return SQLiteDatabase.openOrCreateDatabase(Learnword_DBManager.DB_PATH + "/learnword.db", null);
	}

	public static List<String> column(String sql, String... args) {
		SQLiteDatabase db = db();
		Cursor c = db.rawQuery(sql, args);
		List<String> out = new ArrayList<String>();
		while (c.moveToNext()) {
			out.add(c.getString(0));
		}
		c.close();
		db.close();
		return out;
	}

	public static void sql(String sql, Object... args) {
		SQLiteDatabase db = db();
		db.execSQL(sql, args);
		db.close();
	}

	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Signs a new user up and in through the Bmob stand-in; with an avatar if asked. */
	public static myuser signIn(boolean withIcon) {
		BmobUser.logOut(app());
		String name = "tester" + (++users) + "_" + System.nanoTime();
		myuser user = new myuser();
		user.setUsername(name);
		user.setPassword("secret1");
		user.setIntegral(0);
		if (withIcon) {
			user.setIcon(new BmobFile("tester.png", "group1", null));
		}
		user.signUp(app(), null);
		final boolean[] done = new boolean[1];
		BmobUser.loginByAccount(app(), name, "secret1", new LogInListener<myuser>() {
			@Override
			public void done(myuser u, BmobException e) {
				done[0] = u != null;
			}
		});
		idle();
		if (!done[0]) {
			throw new AssertionError("sign-in failed");
		}
		return BmobUser.getCurrentUser(app(), myuser.class);
	}

	public static void signOut() {
		BmobUser.logOut(app());
	}
}
