/*
 * Exercises the own-profile page, the profile editor with its address picker, and the avatar
 * pick-crop-upload flow. Before each test a FileTransferServer is started, and its address and
 * HTTP base go to the Bmob file code through two system properties, which tearDown clears again.
 * Users, avatars and posts are first created through the Bmob API. The screens are then opened and
 * polled with idleUntil until asynchronous loads reach the UI. Dialogs come from
 * ShadowAlertDialog, the popup from the application shadow. Results of started screens are fed
 * back with receiveResult, using the peeked intent and its request code.
 */
package com.alnemex.person.imp;

import static com.alnemex.person.imp.Screens.*;
import static com.mirinex.learnword.Steps.app;
import static com.mirinex.learnword.Steps.idle;
import static com.mirinex.learnword.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.UpdateListener;

import com.community.imp.adapter.CommunityInfo;
import com.fenvidor.imp.bean.City;
import com.fenvidor.imp.bean.community_comment;
import com.fenvidor.imp.bean.myuser;
import com.melnetix.learnword.R;
import com.mirinex.learnword.MainActivity;
import com.person.imp.adapter.CitySelectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import standin.FileTransferServer;

/** Jobs 5, 9, 10: own profile page, editing the profile (address through CitySelectActivity), the avatar. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * Started anew for each test and stopped in tearDown.
	 */
	private FileTransferServer server;

	@Before
	public void setUp() throws Exception {
		server = FileTransferServer.start(0);
		System.setProperty("bmob.btp.address", server.getAddress());
		System.setProperty("bmob.file.url", server.getHttpBase());
		// Marked mounted because the avatar is saved under the external storage directory (the
		// ciyi path checked in the avatar test).
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BmobUser.logOut(app());
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("bmob.btp.address");
		System.clearProperty("bmob.file.url");
	}

	/**
	 * Writes a blank RGB PNG of the given size. The width is what later checks read back through
	 * shownWidth: 40 for the uploaded avatar, 60 for the gallery pick.
	 */
	private static File png(String name, int width, int height) throws Exception {
		File file = new File(app().getFilesDir(), name);
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/**
	 * Saves a post with zero likes and no listener, then idles so the save is done before any
	 * screen queries posts.
	 */
	private static void post(myuser user, String text) {
		community_comment c = new community_comment();
		c.setMyuser(user);
		c.setText(text);
		c.setLike(0);
		c.save(app(), null);
		idle();
	}

	/**
	 * Returns -1 while the view has no BitmapDrawable, so the idleUntil polls keep waiting until a
	 * loaded bitmap of the expected width is shown.
	 */
	private static int shownWidth(ImageView v) {
		Drawable d = v.getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	private static UserinfoActivity userinfo() {
		UserinfoActivity a = Robolectric.setupActivity(UserinfoActivity.class);
		idle();
		return a;
	}

	/**
	 * Returns whichever alert dialog was shown last, so each call after opening a new dialog sees
	 * that new one.
	 */
	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void profileShowsUserAvatarAndOwnPostsNewestFirst() throws Exception {
		// Another user's post comes first, so the count of 2 below proves the page lists only the
		// signed-in user's posts.
		post(signIn(), "someone else's post");
		myuser user = signIn();
		// A 40 px wide avatar, so a width of 40 on screen proves the uploaded file was downloaded
		// and shown rather than a default image.
		BmobFile icon = upload(png("me.png", 40, 30).getPath());
		user.setIcon(icon);
		user.setFilename(icon.getFilename());
		user.setFileurl(icon.getUrl());
		user.setUseradr("杭州");
		user.setUserstring("sign");
		user.update(app(), (UpdateListener) null);
		post(user, "first post");
		post(user, "second post");

		MainActivity main = main();
		// the main thread's network guard, as a device sets it, stays while the posters' icons load
		StrictMode.ThreadPolicy before = StrictMode.getThreadPolicy();
		StrictMode.ThreadPolicy guard = new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyDeathOnNetwork().build();
		StrictMode.setThreadPolicy(guard);
		click(main, R.id.title_left_text);
		final PersonMainActivity p = open(PersonMainActivity.class);
		// Waits until the profile image shows the 40 px avatar.
		idleUntil(() -> shownWidth((ImageView) p.findViewById(R.id.personphotoimg)) == 40);
		assertEquals(user.getUsername(), text(p, R.id.personuserName));
		assertEquals("杭州", text(p, R.id.personuseradr));
		assertEquals("sign", text(p, R.id.personuserString));
		ListView lv = (ListView) p.findViewById(R.id.lv_myself);
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertEquals(2, lv.getAdapter().getCount());
		// Item 0 is the later post, so the list is ordered newest first.
		CommunityInfo newest = (CommunityInfo) lv.getAdapter().getItem(0);
		assertEquals("second post", newest.getComments());
		assertEquals("first post", ((CommunityInfo) lv.getAdapter().getItem(1)).getComments());
		assertEquals(user.getUsername(), newest.getUsername());
		// getPrise reflects the like count of 0 that post() saved.
		assertEquals(Integer.valueOf(0), newest.getPrise());
		idleUntil(() -> newest.getPhoto() != null);
		// Confirms the guard was still in force after the post photos loaded, then restores the
		// earlier policy.
		assertEquals(guard.toString(), StrictMode.getThreadPolicy().toString());
		StrictMode.setThreadPolicy(before);
		assertEquals(40, newest.getPhoto().getWidth());
		// Builds row 0 through the adapter to check its text and that its share, comment and like
		// buttons each show their toast.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("second post", text(row, R.id.community_user_comments));
		row.findViewById(R.id.community_share).performClick();
		assertEquals("分享", toast());
		row.findViewById(R.id.community_comment).performClick();
		assertEquals("评论", toast());
		row.findViewById(R.id.community_like).performClick();
		assertEquals("喜欢", toast());
		click(p, R.id.personmain_back);
		assertTrue(p.isFinishing());
	}

	@Test
	public void profilePageWhenSignedOutOrNew() throws Exception {
		// Signed out, the page shows a hint and hides the list.
		PersonMainActivity p = Robolectric.setupActivity(PersonMainActivity.class);
		assertEquals("您还没有登录哦", text(p, R.id.nothing));
		assertEquals(View.GONE, p.findViewById(R.id.lv_myself).getVisibility());
		// a new user has no avatar file and no posts
		signIn();
		final PersonMainActivity fresh = Robolectric.setupActivity(PersonMainActivity.class);
		// After the progress view hides, a short sleep and another idle let any late callbacks
		// run, so the checks see the final state.
		idleUntil(() -> fresh.findViewById(R.id.layout_progress).getVisibility() == View.GONE);
		Thread.sleep(200);
		idle();
		assertEquals("您还没有发表任何动态哦,快拉上小伙伴开启奇趣之旅吧~", text(fresh, R.id.nothing));
		assertEquals(View.VISIBLE, fresh.findViewById(R.id.nothing).getVisibility());
		assertEquals(View.GONE, fresh.findViewById(R.id.lv_myself).getVisibility());
	}

	@Test
	public void editNameSignaturePasswordAndAddress() {
		myuser user = signIn();
		MainSettings settings = Robolectric.setupActivity(MainSettings.class);
		click(settings, R.id.sys_edituserdetails);
		UserinfoActivity info = open(UserinfoActivity.class);
		assertEquals(user.getUsername(), text(info, R.id.usernamemsg));
		assertEquals("您还没填写任何信息哦", text(info, R.id.userstringmsg));

		String name = unique("renamed");
		click(info, R.id.edit_username);
		type(dialog().getWindow().getDecorView(), R.id.neweusername_text, " " + name + " ");
		dialog().findViewById(R.id.sure_editusername).performClick();
		idle();
		assertEquals("用户名修改成功", toast());
		assertEquals(name, text(info, R.id.usernamemsg));
		// The dialog closes on success.
		assertFalse(dialog().isShowing());

		click(info, R.id.edit_userstring);
		type(dialog().getWindow().getDecorView(), R.id.neweuserstring_text, "hello");
		dialog().findViewById(R.id.sure_edituserstring).performClick();
		idle();
		assertEquals("个性签名修改成功", toast());
		assertEquals("hello", text(info, R.id.userstringmsg));

		click(info, R.id.edit_password);
		View d = dialog().getWindow().getDecorView();
		// secret1 is the password Screens.signIn gives every new user, so the old-password check
		// passes.
		type(d, R.id.password_old, "secret1");
		type(d, R.id.password_new, "secret2");
		type(d, R.id.password_newtwice, "secret2");
		d.findViewById(R.id.sure_editpassword).performClick();
		idle();
		assertEquals("密码修改成功，您可以用新密码进行登录", toast());

		click(info, R.id.useradrmsg);
		Intent pick = shadowOf(info).peekNextStartedActivityForResult().intent;
		assertEquals(1, shadowOf(info).getNextStartedActivityForResult().requestCode);
		assertTrue(pick.getSerializableExtra("city") instanceof City);
		CitySelectActivity city = open(CitySelectActivity.class);
		ListView lv = (ListView) city.findViewById(R.id.lv_city);
		String address = "";
		// Picks the first entry three times, going one level deeper each time, and builds the
		// expected address by joining the three picked items in order.
		for (int step = 0; step < 3; step++) {
			address += lv.getAdapter().getItem(0);
			shadowOf(lv).performItemClick(0);
			idle();
		}
		click(city, R.id.btn_right);
		assertTrue(city.isFinishing());
		// Confirming returns result code 1 with the joined address under the city extra.
		assertEquals(1, shadowOf(city).getResultCode());
		assertEquals(address, shadowOf(city).getResultIntent().getStringExtra("city"));
		shadowOf(info).receiveResult(pick, 1, shadowOf(city).getResultIntent());
		idle();
		assertEquals(address, text(info, R.id.useradrmsg));

		// Signing out and back in with the new name and password shows that the name, password,
		// signature and address all reached the server.
		BmobUser.logOut(app());
		myuser again = logIn(name, "secret2");
		assertEquals("hello", again.getUserstring());
		assertEquals(address, again.getUseradr());
		assertEquals(address, text(userinfo(), R.id.useradrmsg));
	}

	@Test
	public void avatarFromGalleryIsCroppedUploadedAndShownAgain() throws Exception {
		myuser user = signIn();
		UserinfoActivity info = userinfo();
		// Tapping the avatar opens a popup, and choosing pick-photo closes it and starts the
		// gallery with request code 2.
		click(info, R.id.photoimg);
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.pickPhotoBtn).performClick();
		assertFalse(popup.isShowing());
		Intent gallery = shadowOf(info).peekNextStartedActivityForResult().intent;
		assertEquals(2, shadowOf(info).getNextStartedActivityForResult().requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		// -1 is Activity.RESULT_OK; the result carries the file URI of a 60x60 PNG.
		shadowOf(info).receiveResult(gallery, -1, new Intent().setData(Uri.fromFile(png("pick.png", 60, 60))));

		// The pick is saved as ciyi/avater plus the user's objectId plus .png, and the crop
		// request (code 3) works on that file with a 150 px output.
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(3, crop.requestCode);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		File saved = new File(Environment.getExternalStorageDirectory(), "ciyi/avater" + user.getObjectId() + ".png");
		assertEquals(Uri.fromFile(saved), crop.intent.getData());
		assertEquals(150, crop.intent.getIntExtra("outputX", 0));
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		// The crop result hands back a 150x150 bitmap under data, which is uploaded, and the
		// screen then shows it.
		shadowOf(info).receiveResult(crop.intent, -1, new Intent().putExtra("data", cropped));
		idleUntil(() -> "头像上传成功".equals(toast()));
		assertEquals(150, shownWidth((ImageView) info.findViewById(R.id.photoimg)));

		myuser now = BmobUser.getCurrentUser(app(), myuser.class);
		// The uploaded file's name and URL are stored both in icon and in the separate filename
		// and fileurl fields.
		assertEquals(now.getFilename(), now.getIcon().getFilename());
		assertEquals(now.getFileurl(), now.getIcon().getUrl());
		// the stored avatar is the crop (150 px wide), not the 60 px pick saved before it
		final UserinfoActivity reopened = userinfo();
		idleUntil(() -> shownWidth((ImageView) reopened.findViewById(R.id.photoimg)) == 150);
		final PersonMainActivity page = Robolectric.setupActivity(PersonMainActivity.class);
		idleUntil(() -> shownWidth((ImageView) page.findViewById(R.id.personphotoimg)) == 150);
	}

	@Test
	public void editChecksWhenSignedOutOrWrong() {
		// Signed out, every edit entry refuses with a toast, and the avatar tap starts no screen.
		UserinfoActivity out = userinfo();
		assertEquals("您还没有登录哦", text(out, R.id.usernamemsg));
		assertEquals("您还没有登录哦", text(out, R.id.useradrmsg));
		click(out, R.id.edit_username);
		assertEquals("先登录才能修改哦", toast());
		click(out, R.id.useradrmsg);
		assertEquals("先登录才能修改哦", toast());
		click(out, R.id.photoimg);
		assertEquals("您还没有登录呢，登录之后再来修改吧", toast());
		assertNull(shadowOf(out).getNextStartedActivity());

		signIn();
		UserinfoActivity info = userinfo();
		click(info, R.id.edit_password);
		View d = dialog().getWindow().getDecorView();
		type(d, R.id.password_old, "secret1");
		// Mismatched new passwords are rejected before any server call.
		type(d, R.id.password_new, "n1");
		type(d, R.id.password_newtwice, "n2");
		d.findViewById(R.id.sure_editpassword).performClick();
		idle();
		assertEquals("两次密码输入不相同，请重新确认", toast());
		// Now the new passwords match but the old one is wrong. The failure toast carries the
		// server's message, and the dialog stays open.
		type(d, R.id.password_old, "wrong");
		type(d, R.id.password_newtwice, "n1");
		d.findViewById(R.id.sure_editpassword).performClick();
		idle();
		assertTrue(toast(), toast().startsWith("密码修改失败：") && toast().endsWith(")"));
		assertTrue(dialog().isShowing());

		// An empty City has no complete address, so confirming is refused and the screen stays
		// open.
		CitySelectActivity city = Robolectric.buildActivity(CitySelectActivity.class,
				new Intent().putExtra("city", new City())).setup().get();
		click(city, R.id.btn_right);
		assertEquals("请选择完整的地址", toast());
		assertFalse(city.isFinishing());
		click(city, R.id.btn_left);
		assertTrue(city.isFinishing());
		// Leaving with the left button sets no result intent.
		assertNull(shadowOf(city).getResultIntent());
	}
}
