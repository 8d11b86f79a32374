// Stand-in for the Bmob backend SDK (in-process): answer of BmobQuery.findObjects; the type argument names the table.
package cn.bmob.v3.listener;

import java.util.List;

public abstract class FindListener<T> {
    public abstract void onSuccess(List<T> list);

    public abstract void onError(int code, String msg);
}
