// Stand-in for the Bmob backend SDK (in-process): answer of an SMS code request (e == null on success).
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class RequestSMSCodeListener {
    public abstract void done(Integer smsId, BmobException e);
}
