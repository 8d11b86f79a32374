// Stand-in for the Bmob backend SDK (in-process): SMS codes, kept per phone instead of being sent.
package cn.bmob.v3;

import android.content.Context;
import android.text.TextUtils;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.RequestSMSCodeListener;
import cn.bmob.v3.listener.VerifySMSCodeListener;

public class BmobSMS {

    /** Makes a random 6-digit code for the phone (replacing its last one) and answers with an sms id. */
    public static void requestSMSCode(Context context, String phone, String template, final RequestSMSCodeListener listener) {
        final BmobException error = TextUtils.isEmpty(phone) ? new BmobException(301, "phone number is empty.") : null;
        final Integer smsId = error == null ? Store.get().newSmsCode(phone) : null;
        Store.post(new Runnable() {
            @Override
            public void run() {
                listener.done(smsId, error);
            }
        });
    }

    /** Checks the code against the phone's last one (207 when it differs or none was sent); a match uses it up. */
    public static void verifySmsCode(Context context, String phone, String code, VerifySMSCodeListener listener) {
        Store store = Store.get();
        BmobException error = null;
        synchronized (store) {
            if (phone == null || code == null || !code.equals(store.smsCode(phone))) {
                error = new BmobException(207, "sms code error.");
            } else {
                store.consumeSmsCode(phone);
            }
        }
        Store.reply(listener, error);
    }

    /** The last unused code sent to the phone, or null (what the phone's owner would read). */
    public static String lastCode(String phone) {
        return Store.get().smsCode(phone);
    }
}
