/*
 * Collects a username and a password typed twice, checks them locally, and signs up a new myuser
 * through the Bmob SDK. RegisterEvent tests the fields in order and stops at the first failing
 * check with a toast; only when every check passes is the user built and signUp called. The
 * progress dialog covers the network call and both callbacks close it. On success the username
 * goes back to the caller through setResult and the activity finishes.
 */
package com.alnemex.person.imp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.listener.SaveListener;

import com.community.imp.adapter.CustomProgressDialog;
import com.fenvidor.imp.bean.myuser;
import com.melnetix.learnword.R;

public class RegisterActivity extends Activity implements View.OnClickListener{

    private EditText username,userpassword,userpasswordconfirm;
    private TextView register_sure;
    private ImageView registerback;
    /**
     * Trimmed copies of the inputs, refilled on each tap; usernamestr is read again later inside
     * the sign-up success callback.
     */
    String usernamestr,userpasswordstr,userpasswordconfirmstr;
    Integer integral;
    /**
     * Null whenever no dialog is showing: startProgressDialog builds it lazily, and
     * stopProgressDialog dismisses it and sets it back to null.
     */
    private CustomProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.person_register);
        Initviews();
        initevents();
    }

    private void Initviews() {
        //控件实例化
        username=(EditText) findViewById(R.id.userNameregister);
        userpassword=(EditText) findViewById(R.id.confirm_passwdText1);
        userpasswordconfirm=(EditText) findViewById(R.id.confirm_passwdText2);
        register_sure=(TextView) findViewById(R.id.register_sure);
        registerback=(ImageView) findViewById(R.id.registerback);
        register_sure.setOnClickListener(this);
        registerback.setOnClickListener(this);
    }

    private void initevents() {

    }

    @Override
    public void onClick(View v) {
        // Only the two views registered in Initviews reach here; any other id falls to default and
        // does nothing.
        switch (v.getId()) {
            case R.id.registerback:RegisterOut();break;
            case R.id.register_sure:RegisterEvent();break;
            default:break;
        }
    }

    private void RegisterOut() {
        finish();
    }

    private void RegisterEvent(){
        // Trimming means input made only of spaces, such as "   ", becomes "" and fails the empty
        // checks below.
        usernamestr=username.getText().toString().trim();
        userpasswordstr=userpassword.getText().toString().trim();
        userpasswordconfirmstr=userpasswordconfirm.getText().toString().trim();
        integral=0;
        if (TextUtils.isEmpty(usernamestr)) {
            Toast.makeText(getApplicationContext(), "用户名输入为空", Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(userpasswordstr)) {
            Toast.makeText(getApplicationContext(), "密码输入为空", Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(userpasswordconfirmstr)) {
            Toast.makeText(getApplicationContext(), "请再次确认密码", Toast.LENGTH_SHORT).show();
        }else if (!TextUtils.equals(userpasswordstr,userpasswordconfirmstr)) {
            Toast.makeText(getApplicationContext(), "两次密码输入不相同，请重新输入", Toast.LENGTH_SHORT).show();
            userpassword.setText("");
            userpasswordconfirm.setText("");
        }else {
            myuser user = new myuser();
            user.setUsername(usernamestr);
            user.setPassword(userpasswordstr);
            user.setIntegral(integral);
            user.setUserstring("让英语交流社区化成为一种时尚~");
            user.setUseradr("保密");
            // Shown before signUp so it covers the asynchronous wait.
            startProgressDialog();
            user.signUp(this, new SaveListener() {
                @Override
                public void onSuccess() {
                        Toast.makeText(getApplicationContext(), "注册成功，欢迎进入词翼", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("user_name",usernamestr);
                        intent.putExtras(bundle);
                        // The caller gets result code 1 and can read the new name from the
                        // "user_name" extra.
                        setResult(1,intent);
                        stopProgressDialog();
                        finish();
                }

                @Override
                public void onFailure(int code, String msg) {
                    stopProgressDialog();
                    // Only codes 9016, 202 and 9010 get a toast, each with the server message
                    // appended; for any other code the dialog closes with no message.
                    if(code == 9016) {
                        Toast.makeText(getApplicationContext(), "网络出问题啦，请检查网络连接是否存在"+msg, Toast.LENGTH_SHORT).show();
                        }else if (code == 202) {
                            Toast.makeText(getApplicationContext(), "用户名已存在，请重新注册"+msg, Toast.LENGTH_SHORT).show();
                        }else if (code == 9010) {
                                 Toast.makeText(getApplicationContext(), "网络连接超时，请稍后重试"+msg, Toast.LENGTH_SHORT).show();
                            }
                }
            });
        }
    }

    private void startProgressDialog() {
        // An existing dialog is reused, so a second start before a stop only calls show again.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }

    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
