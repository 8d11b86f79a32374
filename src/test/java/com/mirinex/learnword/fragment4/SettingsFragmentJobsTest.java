/*
 * Opens the main screen's fourth tab before each test and checks settings through their widgets
 * and the shared preferences they write. Choosing a word book or daily count changes the labels at
 * once but leaves word_today alone until local_setting's tableDate is set back and a new main
 * screen rolls the day over. The lock settings screen writes its switches and choices to the
 * lockSetting preferences and starts or stops LockScreenService; its background picker saves only
 * through its save button. The widget screen's colour picker writes widgetSetting and previews on
 * the same screen, and a fresh screen reads the saved colours back.
 */
package com.mirinex.learnword.fragment4;

import static com.mirinex.learnword.Steps.app;
import static com.mirinex.learnword.Steps.column;
import static com.mirinex.learnword.Steps.idle;
import static com.mirinex.learnword.Steps.next;
import static com.mirinex.learnword.Steps.open;
import static com.mirinex.learnword.Steps.sql;
import static com.mirinex.learnword.Steps.tap;
import static com.mirinex.learnword.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.melnetix.learnword.R;
import com.mirinex.learnword.MainActivity;
import com.mirinex.learnword.Steps;
import com.mirinex.learnword.colorpicker.ColorPickerDialog;
import com.mirinex.learnword.lock.ChangeLockBgActivity;
import com.mirinex.learnword.service.LockScreenService;
import com.mirinex.learnword.view.Gallery3DView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The settings tab: word book and daily count, lock screen, widget colours. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentJobsTest {
	/**
	 * Main screen already on the settings tab, built fresh for each test.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		Steps.realClock();
		main = Steps.main().get();
		tap(main, R.id.b4);
	}

	private static SharedPreferences prefs(String name) {
		return app().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Assumes the background is a plain ColorDrawable; any other drawable fails with
	 * ClassCastException.
	 */
	private static int color(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	@Test
	public void bookAndDailyCountAreShownAndUsedAtTheNextRollover() throws Exception {
		assertEquals("四级词汇", text(main, R.id.tv_learnBook));
		assertEquals("10个", text(main, R.id.tv_learnNumber));
		// Captured before the changes, so the test can show that a new choice leaves today's list
		// untouched.
		List<String> today = column("select word from word_today");
		tap(main, R.id.learnBook);
		// Steps.choose picks by index in the dialog just shown; index 2 gives the kaoyan book and
		// index 1 gives 20 words, as the labels then confirm.
		Steps.choose(2);
		tap(main, R.id.learnNumber);
		Steps.choose(1);
		assertEquals("考研词汇", text(main, R.id.tv_learnBook));
		assertEquals("20个", text(main, R.id.tv_learnNumber));
		assertEquals("today's words stay", today, column("select word from word_today"));

		// Putting the stored table date in the past makes the next main screen refill word_today
		// from the chosen book with the chosen count: the first 20 rows of word_kaoyan.
		sql("update local_setting set tableDate='2016-05-01'");
		MainActivity tomorrow = Steps.main().get();
		assertEquals(column("select word from word_kaoyan limit 20"), column("select word from word_today"));
		tap(tomorrow, R.id.b4);
		assertEquals("考研词汇", text(tomorrow, R.id.tv_learnBook));
		assertEquals("20个", text(tomorrow, R.id.tv_learnNumber));
	}

	@Test
	public void lockSettingsAndABackgroundSavedOnlyBySave() {
		tap(main, R.id.rl_1);
		LockSettingActivity lock = open(LockSettingActivity.class, next()).get();
		tap(lock, R.id.switchService);
		// The first switch tap turns the service off, storing false and stopping
		// LockScreenService; the second tap starts it again.
		assertFalse(prefs("lockSetting").getBoolean("service", true));
		assertEquals(LockScreenService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		tap(lock, R.id.switchService);
		assertEquals(LockScreenService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		tap(lock, R.id.switchVibrate);
		assertFalse(prefs("lockSetting").getBoolean("vibrate", true));
		tap(lock, R.id.lockStyle);
		Steps.choose(1);
		tap(lock, R.id.lockNumber);
		Steps.choose(2);
		assertEquals("选择释义|5个", text(lock, R.id.tv_lockStyle) + "|" + text(lock, R.id.tv_lockNumber));
		// Compares both stored choices as one string: style 1 and times 2 give "12".
		assertEquals(1 + "" + 2, prefs("lockSetting").getInt("style", 0) + "" + prefs("lockSetting").getInt("times", 0));

		tap(lock, R.id.lockBackground);
		ChangeLockBgActivity background = open(ChangeLockBgActivity.class, next()).get();
		Gallery3DView gallery = (Gallery3DView) background.findViewById(R.id.mygallery);
		// Six backgrounds. Selecting index 3 previews lock_bg4 and stores 3, so stored indices
		// start at 0 while the drawable names start at 1.
		assertEquals(6, gallery.getAdapter().getCount());
		gallery.setSelection(3);
		idle();
		assertEquals(R.drawable.lock_bg4, shadowOf(background.findViewById(R.id.lockBg).getBackground()).getCreatedFromResId());
		tap(background, R.id.btnSave);
		// Save stores the index and closes the picker.
		assertTrue(background.isFinishing());
		assertEquals(3, prefs("lockSetting").getInt("bgimg", 0));

		tap(lock, R.id.lockBackground);
		ChangeLockBgActivity again = open(ChangeLockBgActivity.class, next()).get();
		((Gallery3DView) again.findViewById(R.id.mygallery)).setSelection(5);
		idle();
		// Back closes without saving, so selecting 5 first leaves the stored 3 in place.
		tap(again, R.id.titleBack);
		assertEquals("Back keeps the saved one", 3, prefs("lockSetting").getInt("bgimg", 0));
	}

	@Test
	public void widgetColoursArePickedPreviewedAndKept() {
		tap(main, R.id.rl_3);
		WidgetSettingActivity widget = open(WidgetSettingActivity.class, next()).get();
		// The widget's default background before any change.
		assertEquals(0x330080E1, color(widget.findViewById(R.id.rl_main)));

		tap(widget, R.id.rl_bgcolor);
		ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		EditText hex = (EditText) picker.findViewById(R.id.hex_val);
		assertEquals("330080E1", hex.getText().toString());
		// A typed hex value takes effect on the done action. Tapping the new-colour panel then
		// stores it, previews it and closes the picker.
		hex.setText("80FF0000");
		hex.onEditorAction(EditorInfo.IME_ACTION_DONE);
		picker.findViewById(R.id.new_color_panel).performClick();
		assertEquals(0x80FF0000, prefs("widgetSetting").getInt("bgcolor", 0));
		assertEquals(0x80FF0000, color(widget.findViewById(R.id.rl_main)));
		assertFalse(picker.isShowing());

		// text colour: a drag to the bottom of the square picks black
		tap(widget, R.id.rl_tvcolor);
		picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		View square = picker.findViewById(R.id.color_picker_view);
		// The square has no size in a headless run, so it is measured at 600 px wide and laid out
		// before touches can map to colours.
		square.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), 0);
		square.layout(0, 0, square.getMeasuredWidth(), square.getMeasuredHeight());
		long t = SystemClock.uptimeMillis();
		square.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// The up point at y 2000 lies far past the square, yet the result is opaque black, so
		// points beyond the edge are held at the edge.
		square.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 0, 2000, 0));
		assertEquals("FF000000", ((EditText) picker.findViewById(R.id.hex_val)).getText().toString());
		picker.findViewById(R.id.new_color_panel).performClick();
		assertEquals(0xFF000000, ((TextView) widget.findViewById(R.id.tv_word)).getCurrentTextColor());

		// A fresh screen shows both stored colours: the background from the first pick and the
		// text colour, read here on tv_trans, from the second.
		WidgetSettingActivity reopened = open(WidgetSettingActivity.class,
				new android.content.Intent(app(), WidgetSettingActivity.class)).get();
		assertEquals(0x80FF0000, color(reopened.findViewById(R.id.rl_main)));
		assertEquals(0xFF000000, ((TextView) reopened.findViewById(R.id.tv_trans)).getCurrentTextColor());
	}
}
