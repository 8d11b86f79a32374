/*
 * Runs a shared word-chain game: it loads the five newest WordChain rows from Bmob, then
 * subscribes to table updates so each new row is appended to listData and restarts a 15-second
 * countdown. A background thread posts one message a second to mHandler, which lowers secondsLeft
 * to zero and shows it; at zero, onClick refuses to send until another word arrives. A typed word
 * is accepted only if Util.isWord approves it and its first character equals the last character of
 * the newest word, and it is then saved to the table. Author names and icons are fetched once per
 * author into listPlayer and drawn by the adapter.
 */
package com.mirinex.learnword.fragment2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobRealTimeData;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.ValueEventListener;

import com.mirinex.learnword.Util;
import com.mirinex.learnword.bean.WordChain;
import com.fenvidor.imp.bean.myuser;
import com.melnetix.learnword.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds the words in display order (oldest first) and the author lookups; the countdown thread,
 * realtime subscription and service started in initViews are all stopped in onDestroy.
 */
public class WordChainActivity extends Activity implements View.OnClickListener {
    private ImageView titleBack;
    private EditText etWord;
    private Button btnSend;
    private ListView lvData;
    private RelativeLayout layout_progress;

    /**
     * The capacity of 5 only matches the initial query limit; the list grows with every update,
     * and its last element is the word the next entry must chain from.
     */
    private List<WordChain> listData = new ArrayList<>(5);
    private List<PlayerBean> listPlayer = new ArrayList<>();
    private BmobRealTimeData realTimeData = new BmobRealTimeData();
    private myuser author;
    private WordChainAdapter adapter = new WordChainAdapter();
    private TextView tvNum;
    /**
     * Counted down by mHandler and reset to 15 by initData and onDataChange; zero means the turn
     * has expired.
     */
    private int secondsLeft;
    private Thread thread;
    
    /**
     * An action-only intent; initViews adds this package before startService, and onDestroy stops
     * the same intent.
     */
    private Intent musicIntent = new Intent("com.angel.Android.MUSIC");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_word_chain);
        //启动音乐Service
        
        initViews();
    }

    private void initViews() {

    	// Limiting the intent to this app's own package makes it explicit, which Android requires
    	// for startService.
    	musicIntent.setPackage(getPackageName());
    	this.startService(musicIntent);
    	
        //顶部文本框的倒计时
    	tvNum = (TextView) findViewById(R.id.tv_num);
    	tvNum.setText("");
    	
        titleBack = (ImageView) findViewById(R.id.titleBack);
        etWord = (EditText) findViewById(R.id.et_content);
        btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);
        titleBack.setOnClickListener(this);
        lvData = (ListView) findViewById(R.id.lv_data);
        lvData.setAdapter(adapter);

        // WordChainFragment opens this screen only when the current user is non-null; sendMsg and
        // getView use its objectId to tag and recognise the user's own words.
        author = BmobUser.getCurrentUser(this, myuser.class);

        layout_progress = (RelativeLayout) findViewById(R.id.layout_progress);
        layout_progress.setVisibility(View.VISIBLE);
        // The progress layout shown above stays visible until this first query succeeds or fails.
        initData();

        realTimeData.start(this, new ValueEventListener() {
                    @Override
                    public void onConnectCompleted() {
                        // Subscribing only after the connection is up; until then no updates
                        // arrive.
                        if (realTimeData.isConnected()) {
                            realTimeData.subTableUpdate("WordChain");
                        }
                    }

                    @Override
                    public void onDataChange(JSONObject jsonObject) {
                        // Other actions are ignored. The author lookup runs before the add because
                        // initPlayer skips authors already in listData, and would otherwise find
                        // this new row and never query.
                        if ("updateTable".equals(jsonObject.optString("action"))) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            String authorId = data.optString("authorId");
                            String word = data.optString("word");
                            initPlayer(authorId);
                            WordChain chain = new WordChain(authorId, word);
                            listData.add(chain);
                            adapter.notifyDataSetChanged();
                            // Scrolling to the new last row keeps the newest word, the one to
                            // chain from, in view.
                            lvData.smoothScrollToPosition(lvData.getCount() - 1);
                            //此处数字重置
                            secondsLeft = 15;
                        }
                    }
                }
        );
    }

    private void initData() {
        BmobQuery<WordChain> wordChainBmobQuery = new BmobQuery<>();
        // Newest first with a limit of five yields the latest five words, and the loop below walks
        // them backwards so listData is oldest first: for rows created a to f the query returns
        // f,e,d,c,b and the list becomes b,c,d,e,f with f last.
        wordChainBmobQuery.order("-createdAt");
        wordChainBmobQuery.setLimit(5);
        wordChainBmobQuery.findObjects(getApplicationContext(), new FindListener<WordChain>() {
            @Override
            public void onSuccess(List<WordChain> list) {
                for (int i = list.size() - 1; i >= 0; i--) {
                    WordChain word = list.get(i);
                    // Called before the add for the same reason as in onDataChange, so only the
                    // first row of each author starts a lookup.
                    initPlayer(word.getAuthorId());
                    listData.add(word);
                }
                adapter.notifyDataSetChanged();
                layout_progress.setVisibility(View.GONE);
            }

            @Override
            public void onError(int i, String s) {
                layout_progress.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
            }
        });
        //此处设置时间
        secondsLeft = 15;
        //开辟一个子线程进行计时，每秒递减并通知界面更新
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Ticks once a second until onDestroy interrupts it; secondsLeft is only read and
                // written on the UI thread, where mHandler counts it down.
                while (true) {
                    try {
                        Thread.sleep(1000);
                        Message message = new Message();
                        message.what = 1;
                        mHandler.sendMessage(message);
                    } catch (InterruptedException e) {
                        // Interruption is the only way out of the loop.
                        return;
                    }
                }
            }
        });
        thread.start();

    }

    /**
     * Looks the author up by objectId and appends a PlayerBean to listPlayer when the answer comes
     * back; rows drawn before that show no name or icon until the adapter next redraws.
     */
    private void initPlayer(final String authorId) {
        for (int i = 0; i < listData.size(); i++) {
            // A player with a word in the list has been looked up already.
            if (TextUtils.equals(listData.get(i).getAuthorId(), authorId)) {
                return;
            }
        }
        //说明没有保存该玩家的信息，需要进行查询
        BmobQuery<myuser> queryUser = new BmobQuery<>();
        queryUser.addWhereEqualTo("objectId", authorId);
        // With a cached result the cache is tried first and the network only on a miss; with
        // nothing cached the query goes straight to the network.
        boolean isCache = queryUser.hasCachedResult(getApplicationContext(), myuser.class);
        if (isCache) {
            queryUser.setCachePolicy(BmobQuery.CachePolicy.CACHE_ELSE_NETWORK);
        } else {
            queryUser.setCachePolicy(BmobQuery.CachePolicy.NETWORK_ONLY);
        }
        queryUser.findObjects(getApplicationContext(), new FindListener<myuser>() {
            @Override
            public void onSuccess(List<myuser> list) {
                // No user matches when the author's account is gone; the row then shows no name.
                if (list.isEmpty()) return;
                // objectId is unique, so at most one user matches and the first is taken.
                myuser user = list.get(0);
                PlayerBean bean = new PlayerBean();
                bean.setUserid(authorId);
                bean.setUsericon(user.getIcon());
                bean.setUsername(user.getUsername());
                listPlayer.add(bean);
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Checks run in order: empty input, spelling via Util.isWord, the timeout, then the
        // chaining rule; each failure shows a toast and sends nothing.
        if (v == btnSend) {
            //根据输入的数据进行判断， 其次判断是否为单词，判断首位字符是否相同
            String word = etWord.getText().toString();
            if (TextUtils.isEmpty(word)) {
                Toast.makeText(this, "单词不能为空", Toast.LENGTH_SHORT).show();
            } else if (Util.isWord(word)) {
                char first = word.charAt(0);
                //首尾字母相连
                //得到上一个单词的末尾字母
                // With no word in the list (empty table or failed load) any word starts the chain.
                String preWord = listData.isEmpty() ? null : listData.get(listData.size() - 1).getWord();
                // Comparison is by exact char, so case matters: after "apple", which ends in 'e',
                // "egg" is sent but "Egg" is rejected.
                char last = preWord == null ? first : preWord.charAt(preWord.length() - 1);
                //超出时间
                if (secondsLeft == 0) {
                    Toast.makeText(this, "已超过时间，等待下一个单词吧", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (first == last) {
                    sendMsg(word);
                } else {
                    Log.i("Log", "word:" + first + "---data:" + last);
                    Toast.makeText(this, "单词首尾无法连接", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "请查看单词拼写是否正确", Toast.LENGTH_SHORT).show();
            }
        } else if (v == titleBack) {
            finish();
        }
    }

    /**
     * 发送信息，将修改保存到数据库中
     *
     * @param word
     */
    private void sendMsg(String word) {
        // Saved under the current user's id; listData grows only in initData and onDataChange, so
        // the word shows in the list once its table update is received there.
        WordChain chain = new WordChain(author.getObjectId(), word);
        chain.save(this, new SaveListener() {
            @Override
            public void onSuccess() {
                //数据添加成功，清除数据框
                etWord.setText("");
            }

            @Override
            public void onFailure(int i, String s) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //程序退出时，停止音乐
        this.stopService(musicIntent);
        // Interrupting breaks the timer thread's sleep so its run method returns; otherwise it
        // would keep posting to mHandler after the activity is gone.
        thread.interrupt();
        realTimeData.unsubTableUpdate("WordChain");
    }

    //绘制Item
    private class WordChainAdapter extends BaseAdapter {
        /**
         * Both holders are rebuilt for every row in getView and used only while that view is
         * filled.
         */
        private ViewHolderOthers holderOthers = null;
        private ViewHolderMine holderMine = null;

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids; rows are only ever appended, so an id keeps pointing at the
            // same word.
            return position;
        }


        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WordChain chain = listData.get(position);
            PlayerBean player = new PlayerBean();
            // A linear scan of listPlayer for the row's author; a later matching entry overrides
            // an earlier one.
            for (int i = 0; i < listPlayer.size(); i++) {
                // If nothing matches, player stays an empty bean with no name or icon.
                if (TextUtils.equals(listPlayer.get(i).getUserid(), chain.getAuthorId())) {
                    player = listPlayer.get(i);
                }
            }
            // Rows whose authorId equals the current user's objectId use the mine layout with the
            // user's own icon and no name; all others show the looked-up name and icon.
            boolean isOthers = !chain.getAuthorId().equals(author.getObjectId());
            View view;
            if (isOthers) {
                view = View.inflate(getApplicationContext(), R.layout.list_item_word_chain_others, null);
                holderOthers = new ViewHolderOthers();
                holderOthers.ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
                holderOthers.tvName = (TextView) view.findViewById(R.id.tv_name);
                holderOthers.tvWord = (TextView) view.findViewById(R.id.tv_content);

                BmobFile icon = player.getUsericon();
                if (icon != null) {
                    icon.loadImage(WordChainActivity.this, holderOthers.ivIcon);
                }
                holderOthers.tvName.setText(player.getUsername());
                holderOthers.tvWord.setText(chain.getWord());
            } else {
                view = View.inflate(getApplicationContext(), R.layout.list_item_word_chain_mine, null);
                holderMine = new ViewHolderMine();
                holderMine.ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
                holderMine.tvWord = (TextView) view.findViewById(R.id.tv_content);
                holderMine.tvWord.setText(chain.getWord());
                if (author.getIcon() != null) {
                    author.getIcon().loadImage(WordChainActivity.this, holderMine.ivIcon);
                }
            }
            return view;
        }

        class ViewHolderOthers {
            ImageView ivIcon;
            TextView tvName;
            TextView tvWord;
        }

        class ViewHolderMine {
            ImageView ivIcon;
            TextView tvWord;
        }
    }

    //倒计时显示
    public Handler mHandler = new Handler() {
        // Runs on the main thread, since this Handler is created with the activity and bound to
        // that thread's Looper.
        @Override
        public void handleMessage(Message msg) {
            // Only message code 1 is used, sent by the timer thread each second to count down and
            // show the remaining seconds.
            switch (msg.what) {
                case 1:
                    // Clamped at zero so the counter never goes negative; at zero onClick blocks
                    // sending until onDataChange resets it.
                    if (secondsLeft > 0) secondsLeft--;
                    tvNum.setText(secondsLeft + "");
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
