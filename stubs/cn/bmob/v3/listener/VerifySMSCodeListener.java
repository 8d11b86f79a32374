// Stand-in for the Bmob backend SDK (in-process): answer of a check by SMS code (e == null on success).
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class VerifySMSCodeListener {
    public abstract void done(BmobException e);
}
