/*
 * Shows one expert's profile and posts. onCreate reads the "id" extra and builds a ListView whose
 * header holds the profile views; findExpert then queries UserExpert by objectId. On success the
 * first match is stored in expert, and initData fills the header and the title bar. Only after
 * that does findPost query the expert's posts, newest first, and set them as the list adapter. The
 * two queries must run in that order because findPost filters on the expert object, so it cannot
 * run before findExpert has set it. An error from either query shows a toast with the server
 * message.
 */
package com.mirinex.learnword.fragment3;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.FindListener;

import com.mirinex.learnword.bean.UserExpert;
import com.mirinex.learnword.bean.UserExpertPost;
import com.melnetix.learnword.R;

import java.util.List;

/**
 * Class : 考研大神个人资料
 * <p>
 * &nbsp;&nbsp;&nbsp;&nbsp;{@link com.mirinex.learnword.fragment3.ExpertsFragment}中的GridView数据适配器{@link ExpertGridViewAdapter}负责返回Item，Item被点击后跳转到此Activity。先通过findExpert方法获取考研大神的个人信息，
 * 在initData方法中为其设置数据，然后再通过findPost方法找到该考研大神相对应的帖子，并逐条显示在ListView中。
 */

public class ExpertActivity extends Activity {

    /**
     * Title-bar copy of the name, hidden while the header is on screen and shown once the header
     * scrolls away.
     */
    private TextView tvTitle;

    private ListView list;
    private ImageView ivIcon;
    private TextView tvName;
    private TextView tvLike;
    private TextView tvLocation;
    private TextView tvCompany;

    /**
     * Set only in findExpert's success callback; initData and findPost both read it and expect it
     * to be non-null.
     */
    private UserExpert expert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_expert);

        // Object id of the expert, put under the same "id" key by ExpertGridViewAdapter when a
        // card is tapped.
        String id = getIntent().getStringExtra("id");

        // The views must be assigned before findExpert runs, since its callback writes into them.
        initViews();
        findExpert(id);
    }

    private void initViews() {
        findViewById(R.id.titleBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvTitle = (TextView) findViewById(R.id.tv_title);
        list = (ListView) findViewById(R.id.list);

        // Inflated with no parent and added as a list header, so it scrolls with the posts as list
        // position 0.
        View header = View.inflate(this,R.layout.header_expert,null);
        ivIcon = (ImageView)header.findViewById(R.id.iv_usericon);
        tvName = (TextView)header.findViewById(R.id.tv_username);
        tvLike = (TextView)header.findViewById(R.id.tv_likenum);
        tvLocation = (TextView)header.findViewById(R.id.tv_location);
        tvCompany = (TextView)header.findViewById(R.id.tv_company);

        // Added before any adapter is set, which older Android versions require for header views.
        list.addHeaderView(header);

        // 头部滚出屏幕后在标题栏显示名字
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position 0 is the header. For example, firstVisibleItem 0 hides the title, while
                // 1 or more means the header has left the screen and the name appears.
                if(firstVisibleItem >= 1){
                    tvTitle.setVisibility(View.VISIBLE);
                }else{
                    tvTitle.setVisibility(View.GONE);
                }
            }
        });
    }



    private void initData() {
        tvTitle.setText(expert.getName());

        // The icon is optional; without one the ImageView is left as the layout set it.
        BmobFile icon = expert.getIcon();
        if(icon != null) {
            icon.loadImage(this, ivIcon);
        }

        tvName.setText(expert.getName());
        tvLike.setText("粉丝："+expert.getLikesNum());
        tvLocation.setText(expert.getLocation());
        tvCompany.setText(expert.getCompany());
    }

    private void findExpert(String id){
        BmobQuery<UserExpert> query = new BmobQuery<UserExpert>();
        query.addWhereEqualTo("objectId",id);
        // Reads the local cache first only when this query already has a cached result; otherwise
        // it goes straight to the network.
        boolean isCache = query.hasCachedResult(getApplicationContext(),UserExpert.class);
        if (isCache){
            query.setCachePolicy(BmobQuery.CachePolicy.CACHE_ELSE_NETWORK);//先查询本地缓存，如果没有再查询网络
        } else {
            query.setCachePolicy(BmobQuery.CachePolicy.NETWORK_ONLY);
        }
        query.findObjects(this, new FindListener<UserExpert>() {
            @Override
            public void onSuccess(List<UserExpert> data) {
                // An id with no match leaves the header empty and loads no posts.
                if (data.isEmpty()) {
                    return;
                }
                expert = data.get(0);
                // initData runs before findPost, and both depend on expert being assigned just
                // above.
                initData();
                findPost();
            }

            @Override
            public void onError(int code, String msg) {
                Toast.makeText(ExpertActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void findPost() {
        BmobQuery<UserExpertPost> query = new BmobQuery<UserExpertPost>();
        // The leading minus sorts by createdAt descending, so the newest posts come first.
        query.order("-createdAt");
        // Matches only posts whose author pointer refers to this expert.
        query.addWhereEqualTo("author",expert);
        boolean isCache = query.hasCachedResult(this,UserExpertPost.class);
        if (isCache){
            query.setCachePolicy(BmobQuery.CachePolicy.CACHE_ELSE_NETWORK);
        } else {
            query.setCachePolicy(BmobQuery.CachePolicy.NETWORK_ONLY);//获取网络数据
        }
        query.findObjects(this, new FindListener<UserExpertPost>() {
            @Override
            public void onSuccess(List<UserExpertPost> data) {
                // A new adapter replaces any earlier one; the header view stays attached to the
                // list.
                UserExpertPostAdapter adapter = new UserExpertPostAdapter(ExpertActivity.this,data);
                list.setAdapter(adapter);
            }

            @Override
            public void onError(int code, String msg) {
                Toast.makeText(ExpertActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
