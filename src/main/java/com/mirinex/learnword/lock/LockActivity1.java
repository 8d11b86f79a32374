/*
 * Runs a lock screen that asks the user to complete an English word by drawing a gesture. For each
 * round a LockWordBean supplies a word, and initLockWord hides part of it. The hidden letters are
 * scattered over random cells of a 3x3 letter grid, the rest of the grid is filled with distinct
 * decoy letters, and the cell order and grid letters are handed to MyGestureLockView.
 * GestureFinishListener handles each finished gesture: a failure shakes a tip, and a success
 * reveals the word and then either starts the next round or closes once the word count from the
 * "times" setting is reached. The hint button and Back are handled here too, and Back is
 * swallowed.
 */
package com.mirinex.learnword.lock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirinex.learnword.Constants;
import com.mirinex.learnword.bean.LockWordBean;
import com.mirinex.learnword.view.MyGestureLockView;
import com.melnetix.learnword.R;

/**
 * 手势密码（不完整英文单词）
 */
public class LockActivity1 extends Activity implements
        View.OnClickListener {

    private SharedPreferences sp;
    private TextView tips;
    private TextView tv_word;
    private TextView tv_trans;
    private LockWordBean data;
    /**
     * One label per grid cell, indexed row * 3 + column, so cell i shows wordLock.charAt(i).
     */
    private TextView[] textView = new TextView[9];

    /**
     * Order in which the hidden letters are placed: one digit per hidden letter, each digit being
     * the grid cell that holds that letter.
     */
    private String wordKey;
    /**
     * The nine letters shown in the grid, indexed like textView.
     */
    private String wordLock;
    /**
     * The word as displayed, with each hidden letter replaced by " _".
     */
    private String wordMissing;
    private Animation animation;
    private MyGestureLockView gv;
    /**
     * Failures plus hint uses on the current word; reset by initWord.
     */
    private int mistakes = 0;
    /**
     * Words to answer before the screen closes, taken from Constants.numberitems.
     */
    private int number;
    /**
     * Words answered correctly in this session. It starts at 0 as a field default and is never
     * reset, so rounds add up until it reaches number.
     */
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.lock_activity1);
        // 获取锁屏设置
        sp = this.getSharedPreferences("lockSetting",
                Context.MODE_PRIVATE);
        // 读取背景图
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.lockscreenone);
        // The stored gallery position picks the background from Constants.bgitems; 0 is used when
        // nothing was saved.
        layout.setBackgroundResource(Constants.bgitems[sp.getInt("bgimg", 0)]);
        // 读取每次解锁需答的单词数
        number = Constants.numberitems[sp.getInt("times", 0)];
        Log.i("Log", "LockTimes----------" + number);
        initViews();
    }

    private void initViews() {
        tips = (TextView) findViewById(R.id.tips);
        tv_word = (TextView) findViewById(R.id.tv_word);
        tv_trans = (TextView) findViewById(R.id.tv_trans);
        gv = (MyGestureLockView) findViewById(R.id.gv);
        gv.setOnGestureFinishListener(new GestureFinishListener());
        textView[0] = (TextView) findViewById(R.id.tv0);
        textView[1] = (TextView) findViewById(R.id.tv1);
        textView[2] = (TextView) findViewById(R.id.tv2);
        textView[3] = (TextView) findViewById(R.id.tv3);
        textView[4] = (TextView) findViewById(R.id.tv4);
        textView[5] = (TextView) findViewById(R.id.tv5);
        textView[6] = (TextView) findViewById(R.id.tv6);
        textView[7] = (TextView) findViewById(R.id.tv7);
        textView[8] = (TextView) findViewById(R.id.tv8);

        // The grid labels are positioned before initWord fills in their text.
        initTextView();

        Button btn_onDraw = (Button) findViewById(R.id.btn_onDraw);
        btn_onDraw.setOnClickListener(this);
        Button btn_finishDraw = (Button) findViewById(R.id.btn_finishDraw);
        btn_finishDraw.setOnClickListener(this);
        // 实例化动画
        animation = new TranslateAnimation(-10f, 10f, 0f, 0f);
        animation.setDuration(50);
        animation.setRepeatCount(10);
        animation.setRepeatMode(Animation.REVERSE);
        initWord();
    }

    private void initWord() {
        tips.setVisibility(View.GONE);
        mistakes = 0;
        // Each round takes a fresh bean; the word, translation and phonetic all come from it.
        data = new LockWordBean();
        initLockWord();
        // Copies wordLock into the grid labels, so initLockWord must run first.
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++)
                textView[i * 3 + j].setText("" + wordLock.charAt(i * 3 + j));
        // Replaces the previous round's key and grid letters in the gesture view.
        gv.setKey(wordKey);
        gv.setKeyString(wordLock);
        tv_word.setText(wordMissing);
        tv_trans.setText(data.getTrans());
    }

    private void initLockWord() {
        String word = data.getWord();
        int length = word.length();
        // Half the word is hidden, capped at 9 letters because the grid has 9 cells; e.g.
        // "elephant" (8) hides 4 letters from index 2, showing "el _ _ _ _ nt". A two-letter
        // word hides its second letter; a one-letter word hides nothing.
        int lockLength = length / 2;
        int start = Math.min(2, length - lockLength);
        if (lockLength > 9) {
            lockLength = 9;
            // Long words start hiding at index 5 so all 9 blanks fit.
            start = 5;
        }
        wordMissing = "";
        for (int i = 0; i < start; i++)
            wordMissing += word.charAt(i);
        for (int i = start; i < start + lockLength; i++)
            wordMissing += " _";
        for (int i = start + lockLength; i < length; i++)
            wordMissing += word.charAt(i);


        wordKey = "";
        // The hidden slice. With the limits above, start + lockLength never exceeds the word
        // length; for example, a 20-letter word hides indices 5 to 13.
        String missing = word.substring(start, start + lockLength);
        // pos marks grid cells that already hold a letter, and letter marks a-z letters already
        // used in the grid. Java already zeroes these arrays; the loops below only restate that.
        boolean[] pos = new boolean[9];
        char[] wordLockChar = new char[9];
        for (int i = 0; i < 9; i++)
            pos[i] = false;
        boolean[] letter = new boolean[26];
        for (int i = 0; i < 26; i++)
            letter[i] = false;
        // Each hidden letter gets a random cell. If the cell is taken, the search steps forward
        // and wraps from 8 to 0; since at most 9 letters are placed, a free cell always exists.
        // For example, with cells 3 and 4 used, a draw of 3 lands on 5.
        for (int i = 0; i < lockLength; i++) {
            int random = (int) (Math.random() * 9);
            while (pos[random]) {
                random++;
                if (random >= 9)
                    random -= 9;
            }
            // Cell indices are 0-8, so each step appends exactly one digit. For "elephant", hidden
            // "epha" placed in cells 7, 0, 4 and 2 gives wordKey "7042".
            wordKey += random;
            wordLockChar[random] = missing.charAt(i);
            pos[random] = true;
            // Only a letter a-z (in either case) is kept out of the fillers; a hyphen or an
            // apostrophe has no filler to clash with.
            int index = Character.toLowerCase(missing.charAt(i)) - 97;
            if (index >= 0 && index < 26)
                letter[index] = true;
        }
        // Every empty cell gets a random lowercase decoy that is neither a hidden letter nor an
        // earlier decoy, found with the same wrap-around search over 26 letters. At most 9 letters
        // are ever marked, so one is always free. Decoys are lowercase, while hidden letters keep
        // their original case.
        for (int i = 0; i < 9; i++)
            if (pos[i] == false) {
                int random = (int) (Math.random() * 26);
                while (letter[random]) {
                    random++;
                    if (random >= 26)
                        random -= 26;
                }
                wordLockChar[i] = (char) (random + 97);
                pos[i] = true;
                letter[random] = true;
            }
        wordLock = String.valueOf(wordLockChar);
    }

    private void initTextView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // The screen width is split into six units, so the three columns are centred at 1, 3 and 5
        // units. For example, width 1080 gives perSize 180 and textSize 60, so x is 150, 510 and
        // 870 and y is 120, 480 and 840.
        int perSize = width / 6;
        int textSize = perSize / 3;
        // Shifts each label from its cell centre by half a text size to the left and a full text
        // size up.
        int dx = textSize / 2;
        int dy = textSize;
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++) {
                textView[i * 3 + j].setX((j * 2 + 1) * perSize - dx);
                textView[i * 3 + j].setY((i * 2 + 1) * perSize - dy);
                textView[i * 3 + j].setTextSize(textSize);
                textView[i * 3 + j].setTextColor(Color.rgb(255, 255, 255));
            }
    }

    private class GestureFinishListener implements MyGestureLockView.OnGestureFinishListener {
        @Override
        public void onGestureFinish(boolean success, String key) {
            if (success == false) {
                // Marks the failed drawing in the gesture view.
                gv.setDrawSucceed(false);
                // mistakes counts failures and hint uses for this word; any nonzero value stops the
                // first-try credit below.
                mistakes += 1;
                tips.setVisibility(View.VISIBLE);
                tips.startAnimation(animation);
            } else {
                // A correct gesture shows the whole word in place of the blanks.
                tv_word.setText(data.getWord());
                // Vibration stays on unless the "vibrate" setting was saved as false.
                if (sp.getBoolean("vibrate", true))
                    vibrate();
                if (mistakes == 0) {
                    // A word is credited through isRight() only if it was solved with no failure
                    // and no hint.
                    data.isRight();
                    Log.i("Log", data.getWord() + " times+4");
                }
                count += 1;
                // Below the target, a new word is set up in the same screen; otherwise the lock
                // screen closes.
                if (count < number)
                    initWord();
                else
                    finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_onDraw:
                // Asking for a hint counts as a mistake, so this word can no longer be credited.
                mistakes += 1;
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.wordlocktip,
                        (ViewGroup) findViewById(R.id.wordlocktip));
                TextView tv_word = (TextView) layout.findViewById(R.id.wordTip);
                tv_word.setText(data.getWord());
                TextView tv_phonetic = (TextView) layout.findViewById(R.id.wordPronounce);
                tv_phonetic.setText(data.getPhonetic());
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setView(layout);
                // Back and outside touches do not dismiss the dialog; only the positive button
                // closes it.
                builder.setCancelable(false);
                builder.setPositiveButton("知道了！",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;
            case R.id.btn_finishDraw:
                // Closes the lock screen at once, without going through the remaining words.
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 震动
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and does nothing, so it cannot close the lock screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
