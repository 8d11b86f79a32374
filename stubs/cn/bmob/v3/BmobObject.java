// Stand-in for the Bmob backend SDK (in-process): a table row; save and update go to the in-process service.
package cn.bmob.v3;

import android.content.Context;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobObject implements Serializable {
    private static final long serialVersionUID = 1L;
    private String objectId;
    private String createdAt;
    private String updatedAt;
    /** Amounts that the next update adds to number columns on the service. */
    transient Map<String, Number> increments;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void increment(String key) {
        if (increments == null) {
            increments = new LinkedHashMap<String, Number>();
        }
        increments.put(key, 1);
    }

    /** Inserts this object as a new row; objectId and times are set by the service. */
    public void save(Context context, SaveListener listener) {
        BmobException error = null;
        Map<String, Object> row = null;
        try {
            row = Store.get().insert(Store.tableOf(getClass()), Store.values(this));
            objectId = (String) row.get("objectId");
            createdAt = (String) row.get("createdAt");
            updatedAt = (String) row.get("updatedAt");
        } catch (BmobException e) {
            error = e;
        }
        Store.reply(listener, error);
        if (row != null) {
            Store.get().announce(Store.tableOf(getClass()), row, context);
        }
    }

    /** Writes this object's non-null fields into the row with the given objectId. */
    public void update(Context context, String objectId, UpdateListener listener) {
        BmobException error = null;
        Map<String, Object> row = null;
        try {
            row = Store.get().update(Store.tableOf(getClass()), objectId, Store.values(this));
            updatedAt = (String) row.get("updatedAt");
        } catch (BmobException e) {
            error = e;
        }
        Store.reply(listener, error);
        if (row != null) {
            Store.get().announce(Store.tableOf(getClass()), row, context);
        }
    }

    public void update(Context context, UpdateListener listener) {
        update(context, objectId, listener);
    }

    public void update(Context context) {
        update(context, objectId, null);
    }
}
