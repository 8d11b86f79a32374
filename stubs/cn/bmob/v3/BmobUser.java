// Stand-in for the Bmob backend SDK (in-process): a row of the _User table, sign-up, sign-in and the signed-in user.
package cn.bmob.v3;

import android.content.Context;
import android.text.TextUtils;

import java.util.Collections;
import java.util.Map;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.EmailVerifyListener;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.ResetPasswordByCodeListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobUser extends BmobObject {
    private static final long serialVersionUID = 1L;
    private String username;
    private String password;
    private String email;
    private Boolean emailVerified;
    private String mobilePhoneNumber;
    private Boolean mobilePhoneNumberVerified;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Boolean getEmailVerified() {
        return emailVerified;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public Boolean getMobilePhoneNumberVerified() {
        return mobilePhoneNumberVerified;
    }

    public void setMobilePhoneNumberVerified(Boolean mobilePhoneNumberVerified) {
        this.mobilePhoneNumberVerified = mobilePhoneNumberVerified;
    }

    /** Creates the account (202 when the username is taken); the signed-in user stays as it was. */
    public void signUp(Context context, SaveListener listener) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            Store.reply(listener, new BmobException(304, "username or password is empty."));
        } else {
            save(context, listener);
        }
    }

    /** A fresh object of the given class filled from the signed-in user, or null when nobody is signed in. */
    @SuppressWarnings("unchecked")
    public static <T> T getCurrentUser(Context context, Class<T> userClass) {
        // The signed-in user lives only in Store's memory here, so it is gone when the process
        // ends; the real SDK keeps the current user cached on the device across restarts.
        Map<String, Object> current = Store.get().currentUser();
        return current == null ? null : (T) Store.build(userClass, current);
    }

    public static void logOut(Context context) {
        Store.get().signIn(null);
    }

    /** Signs in by username: 205 no such user, 101 wrong password. */
    public static <T> void loginByAccount(Context context, String account, String password, LogInListener<T> listener) {
        Store store = Store.get();
        BmobException error = null;
        synchronized (store) {
            Map<String, Object> row = store.findRow("_User", "username", account);
            if (row == null) {
                error = new BmobException(205, "username or password incorrect: no such user.");
            } else if (password == null || !password.equals(row.get("password"))) {
                error = new BmobException(101, "username or password incorrect.");
            } else {
                store.signIn(row);
            }
        }
        replyLogin(listener, error);
    }

    /** Signs in with the last code sent to the phone: 207 wrong code, 205 no user with that number. */
    public static <T> void loginBySMSCode(Context context, String phone, String code, LogInListener<T> listener) {
        Store store = Store.get();
        BmobException error = null;
        synchronized (store) {
            Map<String, Object> row = store.findRow("_User", "mobilePhoneNumber", phone);
            if (phone == null || code == null || !code.equals(store.smsCode(phone))) {
                error = new BmobException(207, "sms code error.");
            } else if (row == null) {
                error = new BmobException(205, "no user with mobilePhoneNumber " + phone + ".");
            } else {
                store.consumeSmsCode(phone);
                store.signIn(row);
            }
        }
        replyLogin(listener, error);
    }

    private static <T> void replyLogin(final LogInListener<T> listener, final BmobException error) {
        final Map<String, Object> current = Store.get().currentUser();
        Store.post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                if (error != null) {
                    listener.done(null, error);
                    return;
                }
                Class<?> type = Store.typeArgument(listener, LogInListener.class);
                listener.done((T) Store.build(type == null ? BmobUser.class : type, current), null);
            }
        });
    }

    /** Changes the signed-in user's password after checking the old one (206 not signed in, 210 wrong old password). */
    public static void updateCurrentUserPassword(Context context, String oldPassword, String newPassword, UpdateListener listener) {
        Store store = Store.get();
        BmobException error = null;
        synchronized (store) {
            Map<String, Object> current = store.currentUser();
            Map<String, Object> row = current == null ? null : store.row("_User", (String) current.get("objectId"));
            if (row == null) {
                error = new BmobException(206, "no user is signed in.");
            } else if (oldPassword == null || !oldPassword.equals(row.get("password"))) {
                error = new BmobException(210, "old password incorrect.");
            } else {
                try {
                    store.update("_User", (String) row.get("objectId"),
                            Collections.<String, Object>singletonMap("password", newPassword));
                } catch (BmobException e) {
                    error = e;
                }
            }
        }
        Store.reply(listener, error);
    }

    /** Accepts a verification request for an email some user holds (205 otherwise). */
    public static void requestEmailVerify(Context context, String email, EmailVerifyListener listener) {
        // No mail is sent here; the real call asks the service to email a verification link to the
        // address.
        Map<String, Object> row = Store.get().findRow("_User", "email", email);
        Store.reply(listener, row == null ? new BmobException(205, "no user with email " + email + ".") : null);
    }

    /** Sets a new password for the user whose phone received the code; the code is used up. */
    public static void resetPasswordBySMSCode(Context context, String smsCode, String newPassword, ResetPasswordByCodeListener listener) {
        Store store = Store.get();
        BmobException error = null;
        synchronized (store) {
            String phone = store.phoneOfSmsCode(smsCode);
            Map<String, Object> row = phone == null ? null : store.findRow("_User", "mobilePhoneNumber", phone);
            if (phone == null) {
                error = new BmobException(207, "sms code error.");
            } else if (row == null) {
                error = new BmobException(205, "no user with mobilePhoneNumber " + phone + ".");
            } else {
                try {
                    store.update("_User", (String) row.get("objectId"),
                            Collections.<String, Object>singletonMap("password", newPassword));
                    store.consumeSmsCode(phone);
                } catch (BmobException e) {
                    error = e;
                }
            }
        }
        Store.reply(listener, error);
    }
}
