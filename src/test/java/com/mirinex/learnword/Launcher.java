package com.mirinex.learnword;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AdServer;
import standin.FileTransferServer;

/**
 * The app's start under Robolectric (README: "Start the app"); not part of the default test run.
 * Starts the stand-ins from stubs/, launches SplashActivity twice, runs the main looper until the
 * next screen opens, and prints that screen's class and its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		FileTransferServer files = FileTransferServer.start(0);
		AdServer ads = AdServer.start(0);
		System.setProperty("bmob.btp.address", files.getAddress());
		System.setProperty("bmob.file.url", files.getHttpBase());
		System.setProperty("voiceads.server", ads.getBaseUrl());
		try {
			show("First launch", launch());
			show("Second launch", launch());
		} finally {
			files.stop();
			ads.stop();
		}
	}

	/** Launches SplashActivity and opens the screen it starts. */
	static Activity launch() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent next = nextActivity();
		return Robolectric.buildActivity(activityClass(next), next).setup().get();
	}

	/** Runs the main looper until an activity is started (SplashActivity starts it from a worker). */
	static Intent nextActivity() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no screen opened");
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}

	private static void show(String label, Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println(label + ": " + activity.getClass().getName());
		printTexts(activity.getWindow().getDecorView());
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
