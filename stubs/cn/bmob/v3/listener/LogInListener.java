// Stand-in for the Bmob backend SDK (in-process): answer of a sign-in; the type argument is the user class the result is filled into.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class LogInListener<T> {
    public abstract void done(T user, BmobException e);
}
