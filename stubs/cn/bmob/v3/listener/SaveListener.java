// Stand-in for the Bmob backend SDK (in-process): answer of a write or request without a result value.
package cn.bmob.v3.listener;

public abstract class SaveListener {
    public abstract void onSuccess();

    public abstract void onFailure(int code, String msg);
}
