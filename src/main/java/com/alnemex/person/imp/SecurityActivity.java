/*
 * Shows the logged-in user's bound email and phone number and lets the user bind new ones through
 * two dialogs backed by Bmob. onCreate reads the current user once, initDatas fills the two labels
 * from it, and the edit rows open a dialog only when that user is non-null. The email dialog saves
 * the address on the server and only then asks for a verification mail; the phone dialog requests
 * an SMS code, verifies the typed code, then saves the number with its verified flag. Both dialogs
 * share the countdownBtn field with ResendCountdown, which disables and relabels whichever button
 * was assigned to it last.
 */
package com.alnemex.person.imp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.EmailVerifyListener;
import cn.bmob.v3.listener.RequestSMSCodeListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.VerifySMSCodeListener;

import com.fenvidor.imp.bean.myuser;
import com.melnetix.learnword.R;

public class SecurityActivity extends Activity implements View.OnClickListener {

    /**
     * countdownBtn is reassigned each time a dialog opens, so a running ResendCountdown acts on
     * the button of the most recently opened dialog.
     */
    private TextView emailmsg,phonemsg,countdownBtn,confirmPhoneBtn;
    private LinearLayout edit_email,edit_phone;
    private ImageView securityback,cancle_email,cancle_phone;
    private EditText et_dialog_confirmemail,et_dialog_confirmphone,et_dialog_confirmphonecheck;
    /**
     * Assigned only in onCreate; the null checks below cover the case where nobody is logged in.
     */
    private myuser user;
    /**
     * phonenum is captured when a code is requested and reused when the code is confirmed;
     * phonecheck holds the typed code.
     */
    private String phonenum,phonecheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.person_edit_usersecurity);
        user=BmobUser.getCurrentUser(this, myuser.class);
        initViews();
        initDatas();
    }

    private void initViews() {
        edit_email=(LinearLayout) findViewById(R.id.edit_email);
        edit_phone=(LinearLayout) findViewById(R.id.edit_phone);
        securityback=(ImageView) findViewById(R.id.security_back);
        emailmsg=(TextView) findViewById(R.id.emailmsg);
        phonemsg=(TextView) findViewById(R.id.phonemsg);
        edit_email.setOnClickListener(this);
        edit_phone.setOnClickListener(this);
        securityback.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.security_back:
                SecurityActivity.this.finish();
                break;
            case R.id.edit_phone:
                // Without a logged-in user no dialog opens, only a toast.
                if (user!=null) {
                    editPhone();
                }else {
                    Toast.makeText(this, "先登录才能修改哦", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.edit_email:
                if (user!=null) {
                    editEmail();
                }else {
                    Toast.makeText(this, "先登录才能修改哦", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    private void initDatas() {
        String nothing = "您还没有绑定信息哦";
        if (user != null) {
            // The address is shown when getEmailVerified returns a non-null value; otherwise the
            // placeholder text is used. The phone label follows the same rule.
            if (user.getEmailVerified()!=null) {
                emailmsg.setText(user.getEmail());
            }else{
                emailmsg.setText(nothing);
            }
            if (user.getMobilePhoneNumberVerified()!=null) {
                phonemsg.setText(user.getMobilePhoneNumber());
            }else {
                phonemsg.setText(nothing);
            }

        }else{
            // Both labels get the not-logged-in text when user is null.
            emailmsg.setText("您还没有登录哦");
            phonemsg.setText("您还没有登录哦");
        }

    }

    private void editEmail() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // A new view is inflated on every call, so each dialog starts with empty fields and the
        // view fields point at the newest dialog.
        View alertDialogView = View.inflate(this, R.layout.alterdialog_editemail, null);
        et_dialog_confirmemail =(EditText) alertDialogView.findViewById(R.id.newemail_text);
        countdownBtn =(TextView) alertDialogView.findViewById(R.id.sure_editemail);
        cancle_email =(ImageView) alertDialogView.findViewById(R.id.dialog_canlebemail);
        final AlertDialog tempDialog = alertDialog.create();
        // Zero spacing lets the inflated layout fill the dialog edge to edge.
        tempDialog.setView(alertDialogView, 0, 0, 0, 0);
        cancle_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempDialog.dismiss();
            }
        });
        countdownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String email = et_dialog_confirmemail.getText().toString().trim();
                if (user != null) {
                    // The local user gets the new email before the server call; a verification
                    // mail is requested only after the server accepts the update, so a failed
                    // update sends no mail.
                    user.setEmail(email);
                    user.update(SecurityActivity.this, user.getObjectId(), new UpdateListener() {
                        @Override
                        public void onSuccess() {
                            BmobUser.requestEmailVerify(SecurityActivity.this, email, new EmailVerifyListener() {
                                @Override
                                public void onSuccess() {
                                    Toast.makeText(SecurityActivity.this, "验证邮件已发送到email邮箱中，请前往进行激活", Toast.LENGTH_SHORT).show();
                                    // The label changes only once the verification request has
                                    // succeeded.
                                    emailmsg.setText(email);
                                }
                                @Override
                                public void onFailure(int arg0, String arg1) {
                                    Toast.makeText(SecurityActivity.this, "邮箱验证请求失败" + arg1, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onFailure(int arg0, String arg1) {
                            Toast.makeText(SecurityActivity.this, "绑定邮箱失败" + arg1, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(SecurityActivity.this, "您还没有登录哦，请先登录", Toast.LENGTH_SHORT).show();
                }
                // The countdown starts on every tap, whatever the login state or request result.
                // It drives countdownBtn, which is disabled while the countdown runs.
                new ResendCountdown(30000, 1000).start();
            }
        });
        // The keyboard is requested from onShow, once the dialog's views are on screen.
        tempDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            //自动显示软键盘
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(et_dialog_confirmemail, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        tempDialog.show();
    }

    private void editPhone() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View alertDialogView = View.inflate(this, R.layout.alterdialog_editphone, null);
        et_dialog_confirmphone =(EditText) alertDialogView.findViewById(R.id.newphone_text);
        et_dialog_confirmphonecheck =(EditText) alertDialogView.findViewById(R.id.newphonecheck_text);
        // In this dialog countdownBtn is the request-code button, so ResendCountdown throttles code
        // requests.
        countdownBtn =(TextView) alertDialogView.findViewById(R.id.getnewphonecheck);
        confirmPhoneBtn =(TextView) alertDialogView.findViewById(R.id.sure_editphone);
        final AlertDialog tempDialog = alertDialog.create();
        tempDialog.setView(alertDialogView, 0, 0, 0, 0);
        // The cancel button only dismisses the dialog; values already in phonenum stay in the
        // field.
        cancle_phone =(ImageView) alertDialogView.findViewById(R.id.dialog_canlephone);
        countdownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm button uses the number captured here at the last code request, not
                // whatever the phone field holds when confirm is tapped.
                phonenum=et_dialog_confirmphone.getText().toString().trim();
                if (user != null) {
                    // An empty number sends no request.
                    if (!TextUtils.isEmpty(phonenum)) {
                        BmobSMS.requestSMSCode(SecurityActivity.this, phonenum, "bindphone", new RequestSMSCodeListener() {
                            @Override
                            public void done(Integer smsId, BmobException ex) {
                                if (ex == null) {
                                    Toast.makeText(SecurityActivity.this, "验证码已发送至您的手机，请注意查看", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(SecurityActivity.this, "验证码发送出现错误" + ex, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }else {
                        Toast.makeText(SecurityActivity.this, "手机号码为空哦，请重新填写", Toast.LENGTH_SHORT).show();
                        // Returning here skips the countdown, so an empty number leaves the button
                        // enabled; the logged-out branch still starts it.
                        return;
                    }
                } else {
                    Toast.makeText(SecurityActivity.this, "您还没有登录哦，请先登录", Toast.LENGTH_SHORT).show();
                }
                // 30000 ms total with a 1000 ms interval keeps the request button disabled for
                // about 30 seconds.
                new ResendCountdown(30000, 1000).start();
            }
        });
        confirmPhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phonecheck=et_dialog_confirmphonecheck.getText().toString().trim();
                // The code is checked against the number captured at the last request.
                BmobSMS.verifySmsCode(SecurityActivity.this, phonenum, phonecheck, new VerifySMSCodeListener() {
                    @Override
                    public void done(BmobException ex) {
                        if (ex == null) {
                            // The local user is marked verified right after the SMS check. Success
                            // is shown, and the dialog closed, only once the server has stored the
                            // number; on failure the dialog stays open.
                            user.setMobilePhoneNumber(phonenum);
                            user.setMobilePhoneNumberVerified(true);
                            user.update(SecurityActivity.this, user.getObjectId(), new UpdateListener() {
                                @Override
                                public void onSuccess() {
                                    Toast.makeText(SecurityActivity.this, "手机号绑定成功", Toast.LENGTH_SHORT).show();
                                    phonemsg.setText(phonenum);
                                    // The dialog closes only after the server has stored the
                                    // number.
                                    tempDialog.dismiss();
                                }

                                @Override
                                public void onFailure(int arg0, String arg1) {
                                    Toast.makeText(SecurityActivity.this, "手机号绑定失败" + arg1, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            // Covers a wrong or expired code as well as request errors, and the
                            // dialog stays open for another try.
                            Toast.makeText(SecurityActivity.this, "手机号绑定失败" + ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        cancle_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempDialog.dismiss();
            }
        });
        tempDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            //自动显示软键盘
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Focus and keyboard go to the phone number field, the first one filled in this
                // dialog.
                inputMethodManager.showSoftInput(et_dialog_confirmphone, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        tempDialog.show();
    }
    /**
     * Countdown for the resend button. While it runs, countdownBtn is disabled and shows the time
     * left; when it finishes, the button is re-enabled with the retry text.
     */
    class ResendCountdown extends CountDownTimer {
        /**
         *
         * @param millisInFuture  总时间，e.g. 30*1000
         * @param countDownInterval   间隔时间，e.g. 1000
         */
        public ResendCountdown(long millisInFuture, long countDownInterval) {

            // CountDownTimer calls onTick once right after start and then every countDownInterval
            // ms, and onFinish when millisInFuture has passed.
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Re-enabling here is what lets the user request again; until then each tick keeps the
            // button disabled.
            SecurityActivity.this.countdownBtn.setText("重新获取");
            SecurityActivity.this.countdownBtn.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The text shows millisUntilFinished/1000 using integer division. For example, 30000
            // ms left shows 30, and 1000 ms left shows 1.
            SecurityActivity.this.countdownBtn.setText("请"+"等待"+millisUntilFinished/1000+"秒");
            // Set on every tick, and since the first tick comes right after start, the button is
            // disabled almost at once after the tap.
            countdownBtn.setEnabled(false);
        }

    }

}
