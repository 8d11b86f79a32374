/*
 * Covers the settings screen (cache size and clearing, version check and update download, entry
 * screens), the feedback screen and the account security screen. Each test starts a
 * FileTransferServer for the uploads and downloads, marks external storage mounted, signs out and
 * zeroes MainSettings.newversion. settings() resets that static and polls until it is non-zero
 * again, so a test only sees the answer of the screen it just opened. Saved feedback is read back
 * with a BmobQuery on its exact text. The security tests read the SMS code with BmobSMS.lastCode
 * and advance the main looper's clock for the email countdown.
 */
package com.alnemex.person.imp;

import static com.alnemex.person.imp.Screens.*;
import static com.mirinex.learnword.Steps.app;
import static com.mirinex.learnword.Steps.idle;
import static com.mirinex.learnword.Steps.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.update.AppVersion;

import com.fenvidor.imp.bean.feedback;
import com.fenvidor.imp.bean.myuser;
import com.melnetix.learnword.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Random;

import standin.FileTransferServer;

/** Jobs 6-8: settings (cache, update, entries), feedback, account security; then their checks. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Expected feedback toasts, compared exactly as stored: THANKS after sending, EMPTY for blank
	 * text, SIGN_IN_FIRST for the anonymous toggle while signed out.
	 */
	private static final String THANKS = "\u93b0\u71bb\u963f\u93ae\u3127\u6b91\u6dc7\u2032\u6362\u951b\u5c83\u761d\u7f08\u714e\u6d1c\u6d63\u72b1\u6ed1\u9470\u5c80\u7c3f\u8930\ufffd";
	private static final String EMPTY = "\u93ae\u3128\u7e55\u6d60\ufffd\u6d94\u5825\u5158\u5a0c\u2033\uff5e\u935b\ue76e\u7d1d\u9423\u6b0e\u7b05\u9410\u901b\u7c88\u6d94\u581d\u60c2";
	private static final String SIGN_IN_FIRST = "\u8930\u64b3\u58a0\u6769\u6a3b\u75c5\u93c8\u590c\u6564\u93b4\u98ce\u6ae5\u8930\ufffd,\u93ae\u3125\u5f72\u6d60\u30e7\u6d3f\u93ba\u30e5\u5f3d\u68e3\u581c\u4fca\u93ad\ue21c\u7cb0\u93b4\u621c\u6ed1";
	private FileTransferServer server;

	@Before
	public void setUp() throws Exception {
		server = FileTransferServer.start(0);
		System.setProperty("bmob.btp.address", server.getAddress());
		System.setProperty("bmob.file.url", server.getHttpBase());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BmobUser.logOut(app());
		// an earlier answer of the version query stays in this static (the screen reads it on opening)
		MainSettings.newversion = 0;
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("bmob.btp.address");
		System.clearProperty("bmob.file.url");
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Creates the parent folders and writes the given number of zero bytes. The sizes below add up
	 * to 512 + 1024 = 1536 bytes, shown as 1.50KB.
	 */
	private static void write(File file, int bytes) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[bytes]);
	}

	/**
	 * Returns only after this screen's version query has answered; idleUntil fails after 20 s.
	 */
	private static MainSettings settings() {
		MainSettings.newversion = 0; // waits for this screen's answer, not an earlier one
		MainSettings s = Robolectric.setupActivity(MainSettings.class);
		idleUntil(() -> MainSettings.newversion != 0);
		return s;
	}

	@Test
	public void settingsShowCacheClearItAndOpenTheirScreens() throws Exception {
		File cached = new File(app().getCacheDir(), "c/a.bin");
		write(cached, 512);
		File kept = new File(app().getFilesDir(), "b.bin");
		write(kept, 1024);
		// commit writes the preferences file at once, so the file exists before clearing and its
		// removal can be checked.
		app().getSharedPreferences("MY_RMBCost", 0).edit().putString("TodayTime", "x").commit();
		File prefs = new File(app().getFilesDir().getParentFile(), "shared_prefs/MY_RMBCost.xml");
		assertTrue(prefs.exists());

		click(main(), R.id.title_right_text);
		MainSettings s = open(MainSettings.class);
		idleUntil(() -> MainSettings.newversion != 0);
		// cache + files (the /data/data paths it also reads do not exist on this host)
		assertEquals("1.50KB", text(s, R.id.cachesize));
		click(s, R.id.clearcache);
		assertEquals("确定清楚缓存？", shadowOf(dialog()).getMessage());
		// Cancelling keeps every file.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(cached.exists());
		click(s, R.id.clearcache);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("0.0B", text(s, R.id.cachesize));
		// Confirming deletes the cache file, the files-dir file and the preferences file, and
		// shows 0.0B.
		assertFalse(cached.exists() || kept.exists() || prefs.exists());

		click(s, R.id.sys_feedback);
		// getNextStartedActivity consumes the intent, so each check sees only the screen its click
		// just started.
		assertEquals(FeedbackActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		click(s, R.id.sys_security);
		assertEquals(SecurityActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		click(s, R.id.sys_edituserdetails);
		assertEquals(UserinfoActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		click(s, R.id.syssettings_back);
		assertTrue(s.isFinishing());
	}

	@Test
	public void cacheSizeFormat() {
		MainSettings s = settings();
		// Trace: 512 is below 1024, so it stays in bytes with one decimal; 1536 / 1024 = 1.5 gives
		// 1.50KB; 1.5 * 1024 * 1024 gives 1.50MB; 3 * 1024^3 gives 3.00GB.
		assertEquals("512.0B", s.getFormatSize(512));
		assertEquals("1.50KB", s.getFormatSize(1536));
		assertEquals("1.50MB", s.getFormatSize(1.5 * 1024 * 1024));
		assertEquals("3.00GB", s.getFormatSize(3.0 * 1024 * 1024 * 1024));
	}

	@Test
	public void updateCheckWhenLatest() {
		// tapped at once, before the version query of the screen's opening has answered
		click(Robolectric.buildActivity(MainSettings.class).create().get(), R.id.sysupdate);
		assertEquals("当前已为最新版本", toast());
		// Once the query has answered and newversion equals oldversion, a tap again says the app
		// is up to date.
		MainSettings s = settings();
		idleUntil(() -> MainSettings.newversion == MainSettings.oldversion);
		click(s, R.id.sysupdate);
		assertEquals("当前已为最新版本", toast());
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		// A fixed seed gives repeatable APK bytes; they are uploaded, and an AppVersion with
		// version_i 2 points at the file.
		byte[] apk = new byte[40000];
		new Random(7).nextBytes(apk);
		File file = new File(app().getFilesDir(), "new.apk");
		Files.write(file.toPath(), apk);
		AppVersion version = new AppVersion();
		version.setVersion_i(2);
		version.setPath(upload(file.getPath()));
		version.save(app(), null);
		idle();
		try {
			MainSettings s = settings();
			idleUntil(() -> MainSettings.newversion == 2);
			click(s, R.id.sysupdate);
			assertEquals("检测到最新版本，是否更新？", shadowOf(dialog()).getMessage());
			// Accepting the offer opens the download dialog, and accepting that downloads the file
			// and then starts the install intent.
			dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			assertEquals("软件版本更新", shadowOf(dialog()).getTitle());
			dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
			Intent install = shadowOf(app()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			File saved = new File(Environment.getExternalStorageDirectory(), "ciyi/update.apk");
			assertEquals(saved.getPath(), install.getData().getPath());
			// The saved file must match the uploaded bytes exactly.
			assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));

			// on opening, a known newer version shows the mark and the tips dialog
			MainSettings again = settings();
			// The reopened screen knows version 2, so it shows the new mark and its tips dialog,
			// whose ok button opens the update dialog.
			assertEquals(View.VISIBLE, again.findViewById(R.id.new_icon).getVisibility());
			dialog().findViewById(R.id.ok_update).performClick();
			idle();
			assertEquals("软件版本更新", shadowOf(dialog()).getTitle());

			// once the version is withdrawn, the earlier answer no longer shows the mark
			version.setVersion_i(1);
			version.update(app(), version.getObjectId(), (UpdateListener) null);
			MainSettings later = Robolectric.setupActivity(MainSettings.class);
			idleUntil(() -> MainSettings.newversion == MainSettings.oldversion);
			assertEquals(View.GONE, later.findViewById(R.id.new_icon).getVisibility());
		} finally {
			// The version is set back to 1 even when an assertion fails, so later tests find no
			// newer version.
			version.setVersion_i(1);
			version.update(app(), version.getObjectId(), (UpdateListener) null);
			idle();
		}
	}

	@Test
	public void feedbackIsSavedWithTheUserOrAnonymous() {
		final myuser user = signIn();
		click(settings(), R.id.sys_feedback);
		FeedbackActivity f = open(FeedbackActivity.class);
		// unique gives each run its own text, so the query in savedFeedback finds exactly one
		// record.
		String text = unique(" more words please ");
		type(f, R.id.feedbackstr, text);
		click(f, R.id.feedback_sure);
		assertEquals(THANKS, toast());
		assertTrue(f.isFinishing());
		// Feedback sent while signed in is linked to that user.
		assertEquals(user.getObjectId(), savedFeedback(text).getUser().getObjectId());

		FeedbackActivity anonymous = Robolectric.setupActivity(FeedbackActivity.class);
		String text2 = unique("anonymous");
		type(anonymous, R.id.feedbackstr, text2);
		click(anonymous, R.id.isAnonymous);
		click(anonymous, R.id.feedback_sure);
		// With the anonymous toggle on, the saved feedback has no user.
		assertNull(savedFeedback(text2).getUser());
		click(Robolectric.setupActivity(FeedbackActivity.class), R.id.feedback_back);
	}

	/**
	 * Looks up feedback by its exact text and asserts there is exactly one match. Errors are
	 * ignored, so it returns null if the query fails or has not answered by the time idle returns.
	 */
	private static feedback savedFeedback(String text) {
		final feedback[] found = new feedback[1];
		BmobQuery<feedback> q = new BmobQuery<feedback>();
		q.addWhereEqualTo("feedbackstr", text);
		q.findObjects(app(), new FindListener<feedback>() {
			@Override
			public void onSuccess(List<feedback> list) {
				assertEquals(1, list.size());
				found[0] = list.get(0);
			}

			@Override
			public void onError(int code, String msg) {
			}
		});
		idle();
		return found[0];
	}

	@Test
	public void feedbackChecks() {
		FeedbackActivity f = Robolectric.setupActivity(FeedbackActivity.class);
		// Signed out, the anonymous toggle only shows a toast.
		click(f, R.id.isAnonymous);
		assertEquals(SIGN_IN_FIRST, toast());
		// Whitespace-only text counts as empty, and the screen stays open.
		type(f, R.id.feedbackstr, "   ");
		click(f, R.id.feedback_sure);
		assertEquals(EMPTY, toast());
		assertFalse(f.isFinishing());
		click(f, R.id.feedback_back);
		assertTrue(f.isFinishing());
	}

	@Test
	public void securityBindsEmailWithCountdownAndPhoneWithCode() {
		signIn();
		click(settings(), R.id.sys_security);
		SecurityActivity sec = open(SecurityActivity.class);
		assertEquals("您还没有绑定信息哦", text(sec, R.id.emailmsg));
		assertEquals("您还没有绑定信息哦", text(sec, R.id.phonemsg));

		String email = unique("me") + "@example.com";
		click(sec, R.id.edit_email);
		AlertDialog mail = dialog();
		// unique makes the address new for each run.
		type(mail.getWindow().getDecorView(), R.id.newemail_text, email);
		TextView sure = (TextView) mail.findViewById(R.id.sure_editemail);
		sure.performClick();
		idle();
		assertEquals("验证邮件已发送到email邮箱中，请前往进行激活", toast());
		assertEquals(email, text(sec, R.id.emailmsg));
		// After sending, the button is disabled and shows a 30 second wait.
		assertEquals("请等待30秒", sure.getText().toString());
		assertFalse(sure.isEnabled());
		// Advancing the main looper's clock by 31 s runs the countdown to its end, and the button
		// is enabled again with the retry text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("重新获取", sure.getText().toString());
		assertTrue(sure.isEnabled());
		mail.findViewById(R.id.dialog_canlebemail).performClick();
		assertFalse(mail.isShowing());

		String phone = phone();
		click(sec, R.id.edit_phone);
		AlertDialog bind = dialog();
		type(bind.getWindow().getDecorView(), R.id.newphone_text, phone);
		bind.findViewById(R.id.getnewphonecheck).performClick();
		idle();
		assertEquals("验证码已发送至您的手机，请注意查看", toast());
		// The code last sent to this phone binds it; the dialog closes and the screen shows the
		// number.
		type(bind.getWindow().getDecorView(), R.id.newphonecheck_text, BmobSMS.lastCode(phone));
		bind.findViewById(R.id.sure_editphone).performClick();
		idle();
		assertEquals("手机号绑定成功", toast());
		assertEquals(phone, text(sec, R.id.phonemsg));
		assertFalse(bind.isShowing());

		// A newly built screen shows both values, so they were stored on the user.
		SecurityActivity again = Robolectric.setupActivity(SecurityActivity.class);
		assertEquals(email, text(again, R.id.emailmsg));
		assertEquals(phone, text(again, R.id.phonemsg));
	}

	@Test
	public void securityChecks() {
		SecurityActivity out = Robolectric.setupActivity(SecurityActivity.class);
		assertEquals("您还没有登录哦", text(out, R.id.emailmsg));
		assertEquals("您还没有登录哦", text(out, R.id.phonemsg));
		// Signed out, both edit entries refuse with the same toast.
		click(out, R.id.edit_phone);
		assertEquals("先登录才能修改哦", toast());
		click(out, R.id.edit_email);
		assertEquals("先登录才能修改哦", toast());

		signIn();
		SecurityActivity sec = Robolectric.setupActivity(SecurityActivity.class);
		click(sec, R.id.edit_phone);
		AlertDialog bind = dialog();
		// Asking for a code with no number gives the empty-phone toast.
		bind.findViewById(R.id.getnewphonecheck).performClick();
		idle();
		assertEquals("手机号码为空哦，请重新填写", toast());
		String phone = phone();
		type(bind.getWindow().getDecorView(), R.id.newphone_text, phone);
		bind.findViewById(R.id.getnewphonecheck).performClick();
		idle();
		// A code prefixed with x never matches. Binding fails, the dialog stays open, and the
		// screen still shows no bound phone.
		type(bind.getWindow().getDecorView(), R.id.newphonecheck_text, "x" + BmobSMS.lastCode(phone));
		bind.findViewById(R.id.sure_editphone).performClick();
		idle();
		assertTrue(toast().startsWith("手机号绑定失败"));
		assertTrue(bind.isShowing());
		assertEquals("您还没有绑定信息哦", text(sec, R.id.phonemsg));
	}
}
