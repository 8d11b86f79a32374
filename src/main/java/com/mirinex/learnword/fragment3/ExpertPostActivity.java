/*
 * Shows one expert post. onCreate reads the post id from the "id" extra, findPost loads the
 * matching UserExpertPost, and initData copies its title, content, creation time and read count
 * into the views. The comment button opens ExpertCommentActivity with the same id.
 */
package com.mirinex.learnword.fragment3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.mirinex.learnword.bean.UserExpertPost;
import com.melnetix.learnword.R;

import java.util.List;

/**
 * #描述: 考研大神帖子详情
 */
public class ExpertPostActivity extends Activity implements View.OnClickListener {


    /**
     * Object id of the post from the launching intent, reused when opening the comments screen.
     */
    private String id;

    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvTime;
    private TextView tvReader;

    /**
     * Set only after findPost succeeds, and read by initData.
     */
    private UserExpertPost post;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_expert_post);

        id = getIntent().getStringExtra("id");

        initViews();

        findPost();
    }

    private void initViews() {
        tvTitle = (TextView)findViewById(R.id.tv_title);
        tvContent = (TextView)findViewById(R.id.tv_content);
        tvTime = (TextView)findViewById(R.id.tv_time);
        tvReader = (TextView)findViewById(R.id.tv_reader);

        findViewById(R.id.titleBack).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.comment).setOnClickListener(this);
        findViewById(R.id.like).setOnClickListener(this);
    }

    private void findPost() {
        BmobQuery<UserExpertPost> query = new BmobQuery<UserExpertPost>();
        query.addWhereEqualTo("objectId",id);
        // Reads the cache first only if this query already has a cached result; otherwise it uses
        // only the network.
        boolean isCache = query.hasCachedResult(this,UserExpertPost.class);
        if (isCache){
            query.setCachePolicy(BmobQuery.CachePolicy.CACHE_ELSE_NETWORK);
        } else {
            query.setCachePolicy(BmobQuery.CachePolicy.NETWORK_ONLY);//获取网络数据
        }
        query.findObjects(this, new FindListener<UserExpertPost>() {
            @Override
            public void onSuccess(List<UserExpertPost> data) {
                // An id with no match leaves all the views empty.
                if (data.isEmpty()) {
                    return;
                }
                // Takes the first match, since an objectId filter can match at most one row.
                post = data.get(0);
                initData();
            }

            @Override
            public void onError(int code, String msg) {
                Toast.makeText(ExpertPostActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Must run only after post is set, because it reads post directly.
     */
    public void initData() {
        tvTitle.setText(post.getTitle());
        tvContent.setText(post.getContent());
        // Shows the creation time as returned by getCreatedAt.
        tvTime.setText(post.getCreatedAt());
        // The read count is appended to a fixed label.
        tvReader.setText("阅读量："+post.getReader());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.titleBack:
                finish();
                break;
            case R.id.share:
                break;
            case R.id.comment:
                Intent intent = new Intent(this,ExpertCommentActivity.class);
                // ExpertCommentActivity reads this as its post id, both to filter comments and to
                // attach new ones.
                intent.putExtra("id",id);
                startActivity(intent);
                break;
            case R.id.like:
                break;
        }
    }
}
