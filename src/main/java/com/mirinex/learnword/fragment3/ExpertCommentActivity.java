/*
 * Lists the comments of one expert post and lets a logged-in user add one. onCreate takes the post
 * id from the intent, and findData queries the ExpertComment rows pointing at that post, newest
 * first. Four views share the screen (progress, no data, error, list), and the show methods keep
 * exactly one of them visible. The add button opens a dialog whose text goes to addComment. That
 * method checks login, network and empty input in that order, saves the comment, and on success
 * calls findData again so the list reloads.
 */
package com.mirinex.learnword.fragment3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.mirinex.learnword.Constants;
import com.mirinex.learnword.Util;
import com.mirinex.learnword.bean.ExpertComment;
import com.mirinex.learnword.bean.UserExpertPost;
import com.alnemex.person.imp.LoginActivity;
import com.fenvidor.imp.bean.myuser;
import com.melnetix.learnword.R;

import java.util.List;

/**
 * 描述考研大神帖子评论的界面
 */
public class ExpertCommentActivity extends Activity implements View.OnClickListener {

    /**
     * Object id of the post, passed as "id" by ExpertPostActivity; used both to filter comments
     * and to point new comments at the post.
     */
    private String postId;
    private ExpertCommentAdapter adapter;

    //控件的使用
    private RelativeLayout layout_noData;

    private RelativeLayout layout_progress;

    private RelativeLayout layout_error;
    private ListView lvComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_comment);

        // 得到帖子的Id
        postId = getIntent().getExtras().getString("id");

        // initViews also starts the first load, so every state view is assigned before findData
        // touches them.
        initViews();
    }

    private void initViews() {
        lvComment = (ListView) findViewById(R.id.lv_comment);
        layout_noData = (RelativeLayout) findViewById(R.id.layout_noData);
        layout_progress = (RelativeLayout) findViewById(R.id.layout_progress);
        layout_error = (RelativeLayout) findViewById(R.id.layout_error);

        findViewById(R.id.titleBack).setOnClickListener(this);
        findViewById(R.id.iv_add).setOnClickListener(this);

        // 获取数据
        // 获得数据加载视图
        findData();
    }

    private void findData() {
        // Switches to the progress state before querying; a reload after a new comment passes
        // through here too.
        showProgressView();
        BmobQuery<ExpertComment> query = new BmobQuery<ExpertComment>();
        query.order("-createdAt");//按时间降序查询
        // Fetches the objects behind the post and user pointers along with each comment, so the
        // adapter can read their fields rather than bare ids.
        query.include("post,user");
        // A UserExpertPost that holds only postId serves as the pointer value for the filter.
        UserExpertPost userExpertPost = new UserExpertPost();
        userExpertPost.setObjectId(postId);
        query.addWhereEqualTo("post", userExpertPost);//查找指定帖子的评论
        query.findObjects(this, new FindListener<ExpertComment>() {
            @Override
            public void onSuccess(List<ExpertComment> data) {
                // A null result and an empty result both show the no-data view.
                if (data == null || data.size() == 0) {
                    showNoDataView();
                } else {
                    // Only progress needs hiding here, because showProgressView already hid the
                    // no-data and error views.
                    layout_progress.setVisibility(View.GONE);
                    lvComment.setVisibility(View.VISIBLE);
                    // Each load builds a new adapter from the full result list.
                    adapter = new ExpertCommentAdapter(getApplicationContext(), data);
                    lvComment.setAdapter(adapter);
                }
            }

            @Override
            public void onError(int code, String msg) {
                // The error code and message are not shown; only the error view appears.
                showErrorView();
            }
        });
    }

    /**
     * Each of these three methods sets all four state views, so whatever was visible before is
     * always cleared.
     */
    private void showProgressView() {
        layout_noData.setVisibility(View.GONE);
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility((View.GONE));
        lvComment.setVisibility(View.GONE);
    }

    private void showNoDataView() {
        layout_noData.setVisibility(View.VISIBLE);
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility((View.GONE));
        lvComment.setVisibility(View.GONE);
    }

    private void showErrorView() {
        layout_noData.setVisibility(View.GONE);
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility((View.VISIBLE));
        lvComment.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleBack:
                finish();
                break;
            case R.id.iv_add://点击按钮弹出带输入框的AlertDialog，确定后提交评论
                // 自定义对话框
                final LayoutInflater inflater = getLayoutInflater();
                final View layout = inflater.inflate(R.layout.dialog_add_comment, (ViewGroup) findViewById(R.id.ll_main));
                final EditText et = (EditText) layout.findViewById(R.id.et);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("评论");
                builder.setView(layout);
                // The back key and outside taps cannot close the dialog; only the two buttons do.
                builder.setCancelable(false);
                // 确定按钮
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The text is read when the button is pressed; all validation happens in
                        // addComment.
                        addComment(et.getText().toString());
                    }
                });
                // 取消按钮
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;
        }

    }

    private void addComment(String comment) {
        //获得当前用户
        myuser user = BmobUser.getCurrentUser(this, myuser.class);
        // With no logged-in user nothing is saved and the typed text is dropped; the login screen
        // opens instead.
        if (user == null) {
            Toast.makeText(getApplicationContext(), Constants.NotLogin, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            //创建评论ExpertComment对象来存储评论所属帖子的id
            ExpertComment expertComment = new ExpertComment();
            // The post is referenced by its id only.
            UserExpertPost post = new UserExpertPost();
            post.setObjectId(postId);
            expertComment.setContent(comment);//获取editText中的数据
            expertComment.setPost(post);//帖子的id
            expertComment.setUser(user);//评论用户

            //提交评论
            if (!Util.isNetworkConnected(this)) {
                //没有网络
                Toast.makeText(this, Constants.NetworkUnConnected, Toast.LENGTH_SHORT).show();
            }
            else if (comment.equals("")) {
                // Only an exactly empty string is rejected, so three spaces would pass. With no
                // network, an empty comment still gets the network message, because that check
                // comes first.
                Toast.makeText(this, Constants.PostEditTextNull, Toast.LENGTH_SHORT).show();
            }
             else {
                // The save sends the content, the post pointer and the current user set above.
                expertComment.save(this, new SaveListener() {
                    @Override
                    public void onSuccess() {
                        Toast.makeText(getApplicationContext(),Constants.PostSucceed, Toast.LENGTH_SHORT).show();
                        // Reloads the list so the new comment appears at the top of the
                        // newest-first order.
                        findData();
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        // Known error codes map to a message, and any code without one falls back
                        // to the generic post-failed text.
                        String error = Util.bmobErrorText(i);
                        if(error == null){
                            error = Constants.PostFailed;
                        }
                        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();

                    }
                });
            }
        }
    }

}
