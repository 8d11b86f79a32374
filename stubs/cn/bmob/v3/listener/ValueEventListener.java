// Stand-in for the Bmob backend SDK (in-process): events of a real-time data connection.
package cn.bmob.v3.listener;

import org.json.JSONObject;

public abstract class ValueEventListener {
    public abstract void onConnectCompleted();

    public abstract void onDataChange(JSONObject data);
}
