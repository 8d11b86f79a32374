/*
 * Runs a lock screen that only shows words. It builds one swipeable page per word, each filled
 * from a new LockWordBean with its word, phonetic and translation, plus a final end page, and a
 * row of dots with one dot per word page. MyScrollLayout reports each page change to onViewChange,
 * which moves the highlighted dot. On reaching the end page it vibrates if enabled and closes the
 * screen. The number of word pages comes from the "times" setting, and a TimeDateManager tied to
 * the window's decor view is finished in onDestroy.
 */
package com.mirinex.learnword.lock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirinex.learnword.Constants;
import com.mirinex.learnword.bean.LockWordBean;
import com.mirinex.learnword.view.MyScrollLayout;
import com.mirinex.learnword.view.OnViewChangeListener;
import com.melnetix.learnword.R;

/*
 * 信息显示
 */

@SuppressLint("InflateParams")
public class LockActivity3 extends Activity implements OnViewChangeListener {
    private MyScrollLayout mScrollLayout;

    /**
     * Page indicator dots; the dot of the current page is the disabled one.
     */
    private ImageView[] imgs;

    /**
     * Index of the word page whose dot is currently disabled.
     */
    private int currentItem;

    private SharedPreferences sp;

    private LinearLayout pointLLayout;

    private TimeDateManager timeDateManager;

    private int number;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.lock_activity3);
        // 获取锁屏设置
        sp = this.getSharedPreferences("lockSetting", Context.MODE_PRIVATE);
        // 读取背景图
        View lockView = this.getWindow().getDecorView();
        // The background is set on the decor view so it covers the whole window.
        lockView.setBackgroundResource(Constants.bgitems[sp.getInt("bgimg", 0)]);
        timeDateManager = new TimeDateManager(lockView, this);
        // 读取每次解锁需看的单词数
        number = Constants.numberitems[sp.getInt("times", 0)];
        Log.i("Log", "LockTimes----------" + number);

        initViews();
    }

    /*
     * 加载布局文件内容，获取控件实例
     */
    private void initViews() {
        mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);

        pointLLayout = (LinearLayout) findViewById(R.id.llayout);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Word pages are added at indices 0 to number - 1 in both the scroll layout and the dot
        // row, so page i matches dot i.
        for (int i = 0; i < number; i++) {
            RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.wordlockitem,
                    null).findViewById(R.id.wordlockitem);
            initWord(layout);
            mScrollLayout.addView(layout);
            ImageView image = (ImageView) inflater.inflate(R.layout.wordlockimage, null)
                    .findViewById(R.id.imageview);
            pointLLayout.addView(image);
        }
        // The end page sits at index number, after all the word pages.
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.wordlockend,
                null).findViewById(R.id.lockendview);
        mScrollLayout.addView(layout);

        imgs = new ImageView[number];
        for (int i = 0; i < number; i++) {
            // Dots are read back from the row by position, matching the page indices.
            imgs[i] = (ImageView) pointLLayout.getChildAt(i);
            imgs[i].setEnabled(true);
            imgs[i].setTag(i);
        }

        currentItem = 0;
        // The first page starts highlighted, which requires number to be at least 1.
        imgs[currentItem].setEnabled(false);
        mScrollLayout.setOnViewChangeListener(this);
    }

    public void initWord(View view) {
        TextView word = (TextView) view.findViewById(R.id.tv_word);
        TextView phonetic = (TextView) view.findViewById(R.id.tv_phonetic);
        TextView trans = (TextView) view.findViewById(R.id.tv_trans);
        LockWordBean data = new LockWordBean();
        word.setText(data.getWord());
        phonetic.setText(data.getPhonetic());
        trans.setText(data.getTrans());
    }

    /*
     * 换页
     */
    @Override
    public void onViewChange(int page) {
        // Swiping onto the end page unlocks. For example, with number 3, pages 0-2 show words and
        // page 3 closes the screen.
        if (page == number) {
            if (sp.getBoolean("vibrate", true))
                vibrate();
            finish();
        } else
            setCurrentPoint(page);
    }

    /*
     * 把当前的索引值传进来并且赋值给currentItem，设置imgs数组内相应引用的setEnable为false;
     * 并且把原来的setEnable为true;
     */
    private void setCurrentPoint(int position) {
        // Negative or unchanged positions are ignored, so the previous dot is re-enabled only when
        // the page actually moves.
        if (position < 0 || currentItem == position) {
            return;
        }
        imgs[currentItem].setEnabled(true);
        imgs[position].setEnabled(false);
        currentItem = position;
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
        Vibrator vibrator = (Vibrator) this
                .getSystemService(Context.VIBRATOR_SERVICE);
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

}
