package com.alnemex.person.imp;

import static com.mirinex.learnword.Steps.app;
import static com.mirinex.learnword.Steps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.UpdateListener;

import com.bmob.BmobProFile;
import com.bmob.btp.callback.UploadListener;
import com.fenvidor.imp.bean.myuser;
import com.mirinex.learnword.MainActivity;
import com.mirinex.learnword.Steps;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Steps shared by the account and community tests: screens, clicks, users of the Bmob stand-in. */
public final class Screens {
	private static int count;

	/** Runs the main looper until cond holds (worker threads post to it), at most 20 s. */
	public static void idleUntil(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (cond.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static String unique(String prefix) {
		return prefix + (++count) + "_" + System.nanoTime();
	}

	/** A phone number no other test uses. */
	public static String phone() {
		return "139" + String.format("%08d", (System.nanoTime() / 1000 + (++count)) % 100000000L);
	}

	/** The main screen, opened from the app's start. */
	public static MainActivity main() {
		try {
			return Steps.main().get();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the screen last started by anyone; checks its class. */
	public static <T extends Activity> T open(Class<T> type) {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	public static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	public static void type(Activity a, int id, String text) {
		type(a.getWindow().getDecorView(), id, text);
	}

	/** Clicks the view that calls backHome (android:onClick in the layout): any listened view but the given ones. */
	public static void clickBack(Activity a, int... others) {
		View back = findListened((ViewGroup) a.findViewById(android.R.id.content), others);
		assertNotNull("no back view", back);
		back.performClick();
	}

	private static View findListened(ViewGroup group, int[] others) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			boolean other = false;
			for (int id : others) {
				other |= v.getId() == id;
			}
			if (v.hasOnClickListeners() && !other) {
				return v;
			}
			if (v instanceof ViewGroup) {
				View found = findListened((ViewGroup) v, others);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Signs a new user up (signUp) and out; returns the user's name. */
	public static String signUp(String password) {
		BmobUser.logOut(app());
		String name = unique("user");
		myuser user = new myuser();
		user.setUsername(name);
		user.setPassword(password);
		user.signUp(app(), null);
		idle();
		return name;
	}

	/** Signs in through loginByAccount; returns the current user. */
	public static myuser logIn(String name, String password) {
		BmobUser.loginByAccount(app(), name, password, new LogInListener<myuser>() {
			@Override
			public void done(myuser user, BmobException e) {
			}
		});
		idle();
		return BmobUser.getCurrentUser(app(), myuser.class);
	}

	/** A new user, signed in. */
	public static myuser signIn() {
		return logIn(signUp("secret1"), "secret1");
	}

	/** Binds a phone to the signed-in user. */
	public static void bindPhone(myuser user, String phone) {
		user.setMobilePhoneNumber(phone);
		user.update(app(), user.getObjectId(), (UpdateListener) null);
		idle();
	}

	/** Uploads a file through BmobProFile (the file stand-in must run); returns {fileName, url}. */
	public static BmobFile upload(String path) {
		final BmobFile[] out = new BmobFile[1];
		final String[] error = new String[1];
		BmobProFile.getInstance(app()).upload(path, new UploadListener() {
			@Override
			public void onSuccess(String fileName, String url, BmobFile file) {
				out[0] = new BmobFile(fileName, file.getGroup(), url);
			}

			@Override
			public void onProgress(int ratio) {
			}

			@Override
			public void onError(int statuscode, String errormsg) {
				error[0] = statuscode + " " + errormsg;
			}
		});
		idleUntil(() -> out[0] != null || error[0] != null);
		assertNotNull(error[0], out[0]);
		return out[0];
	}
}
