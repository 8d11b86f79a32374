// Stand-in for the Bmob backend SDK (in-process): a live connection that reports rows written to subscribed tables.
package cn.bmob.v3;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import cn.bmob.v3.listener.ValueEventListener;

public class BmobRealTimeData {
    Context context;
    ValueEventListener listener;
    private final Set<String> tables = new HashSet<String>();
    private volatile boolean connected;

    /** Connects; onConnectCompleted follows on the main thread. */
    public void start(Context context, final ValueEventListener listener) {
        this.context = context;
        this.listener = listener;
        Store.get().connect(this);
        Store.post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                listener.onConnectCompleted();
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    /** Rows saved or updated in the table reach onDataChange as {"action":"updateTable","data":{row}}. */
    public void subTableUpdate(String table) {
        synchronized (tables) {
            tables.add(table);
        }
    }

    /** Rows written to the table no longer reach onDataChange. */
    public void unsubTableUpdate(String table) {
        synchronized (tables) {
            tables.remove(table);
        }
    }

    boolean follows(String table) {
        synchronized (tables) {
            return connected && tables.contains(table);
        }
    }
}
