/*
 * Runs a lock screen that quizzes the user with a four-choice question. A LockWordBean word and
 * its phonetic are shown, and the user picks the word's translation from four radio buttons.
 * initQuestion builds each question. The group listener either credits the answer and advances on
 * the right choice, or marks the correct answer in red after a wrong one. The screen closes after
 * the number of correct answers set by "times", and a TimeDateManager attached to the layout is
 * finished in onDestroy.
 */
package com.mirinex.learnword.lock;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirinex.learnword.Constants;
import com.mirinex.learnword.bean.LockWordBean;
import com.melnetix.learnword.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 4选1选择题
 */

public class LockActivity2 extends Activity {

    private SharedPreferences sp;
    private RadioGroup radioGroup;
    private TextView tips;
    private TextView tv_word;
    private TextView tv_phonetic;
    private LockWordBean data;
    private TimeDateManager timeDateManager;

    /**
     * Index 0-3 of the radio button holding the correct translation.
     */
    private int rightLocation;
    /**
     * Wrong picks on the current question; any nonzero value withholds the credit.
     */
    private int mistakes;
    private int number;
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.lock_activity2);
        sp = this.getSharedPreferences("lockSetting",
                Context.MODE_PRIVATE);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.lockscreentwo);
        layout.setBackgroundResource(Constants.bgitems[sp.getInt("bgimg", 0)]);
        // 读取每次解锁需答的单词数
        number = Constants.numberitems[sp.getInt("times", 0)];
        // Correct answers so far; the screen closes when this reaches number.
        count = 0;
        Log.i("Log", "LockTimes----------" + number);
        initViews();
        // Created after the views are set up and released in onDestroy.
        timeDateManager = new TimeDateManager(layout, this);
    }

    private void initViews() {
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroupOnCheckedChangeListener());
        tips = (TextView) findViewById(R.id.tips);
        tv_word = (TextView) findViewById(R.id.tv_word);
        tv_phonetic = (TextView) findViewById(R.id.tv_phonetic);
        Button btn_finishDraw = (Button) findViewById(R.id.btn_finishDraw);
        btn_finishDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initQuestion();
    }

    private void initQuestion() {
        tips.setVisibility(View.GONE);
        data = new LockWordBean();
        mistakes = 0;
        tv_word.setText(data.getWord());
        tv_phonetic.setText(data.getPhonetic());

        List<String> otherTrans = new ArrayList<String>();
        // Draws until three distinct wrong translations are found, at most 30 times: with fewer
        // other words today the choices left over stay empty.
        for (int draws = 0; otherTrans.size() < 3 && draws < 30; draws++) {
            String trans = data.getOtherTrans();
            // Null results and repeats are skipped, so each wrong choice differs from the others.
            if (trans != null && !otherTrans.contains(trans))
                otherTrans.add(trans);
        }
        Random random = new Random();
        // The right answer goes in a random slot, and the wrong ones fill the other slots in draw
        // order; for example, rightLocation 2 gives wrong, wrong, right, wrong.
        rightLocation = random.nextInt(4);
        int other = 0;
        List<String> transList = new ArrayList<String>(4);
        for (int i = 0; i < 4; i++)
            if (i == rightLocation)
                transList.add(data.getTrans());
            else {
                // If fewer than three wrong translations were found, the remaining slots show an
                // empty string.
                transList.add(other < otherTrans.size() ? otherTrans.get(other) : "");
                other++;
            }
        Log.i("Log", "rightLocation----------" + rightLocation);
        int[] radioId = {R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3};
        for (int i = 0; i < 4; i++) {
            RadioButton radio = (RadioButton) findViewById(radioId[i]);
            radio.setText(transList.get(i));
            // Clears any red marking left by a wrong answer on the previous question.
            radio.setTextColor(Color.WHITE);
            // The button just picked is unchecked here inside its own click broadcast, so the
            // group's listener is not called again.
            radio.setChecked(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timeDateManager.finish();
    }

    /**
     * 震动
     */
    public void vibrate() {
        Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so it cannot close the lock screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private class RadioGroupOnCheckedChangeListener implements
            RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The group reports only the checked id, so the button is looked up by it to read its
            // text.
            RadioButton radioButton = (RadioButton) findViewById(checkedId);
            String trans = String.valueOf(radioButton.getText());
            if (trans == data.getTrans()) {
                if (mistakes == 0) {
                    data.isRight();
                    Log.i("Log", "choose:FirstRight");
                }
                // Vibration stays on unless "vibrate" was saved as false.
                if (sp.getBoolean("vibrate", true))
                    vibrate();
                count += 1;
                // Below the target a new question replaces this one in the same screen; otherwise
                // the lock screen closes.
                if (count < number)
                    initQuestion();
                else
                    finish();
            } else {
                Log.i("Log", "choose:false");
                mistakes += 1;
                ((RadioButton) (radioGroup.getChildAt(rightLocation))).setTextColor(Color.RED);
                // The tip appears only after a wrong pick and is hidden again when the next
                // question is built.
                tips.setVisibility(View.VISIBLE);
            }
        }
    }
}
