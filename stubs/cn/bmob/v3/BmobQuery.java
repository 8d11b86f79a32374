// Stand-in for the Bmob backend SDK (in-process): a query on one table, answered by the in-process service.
package cn.bmob.v3;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.bmob.v3.datatype.BmobPointer;
import cn.bmob.v3.listener.FindListener;

public class BmobQuery<T> {

    public enum CachePolicy {
        NETWORK_ONLY, CACHE_ELSE_NETWORK
    }

    final Map<String, Object> equal = new LinkedHashMap<String, Object>();
    final Map<String, Object> greater = new LinkedHashMap<String, Object>();
    String relatedKey;
    BmobPointer related;
    String order;
    String include;
    int limit = -1;
    CachePolicy policy = CachePolicy.NETWORK_ONLY;

    public void addWhereEqualTo(String key, Object value) {
        equal.put(key, value);
    }

    public void addWhereGreaterThan(String key, Object value) {
        greater.put(key, value);
    }

    /** Only the rows in the relation column key of the row that value points to. */
    public void addWhereRelatedTo(String key, BmobPointer value) {
        relatedKey = key;
        related = value;
    }

    /** Comma-separated keys, "-" before a key for descending order. */
    public void order(String keys) {
        order = keys;
    }

    /** Comma-separated pointer columns whose objects come back in full. */
    public void include(String keys) {
        include = keys;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setCachePolicy(CachePolicy policy) {
        this.policy = policy;
    }

    public boolean hasCachedResult(Context context, Class<?> type) {
        return Store.get().hasCached(cacheKey(Store.tableOf(type)));
    }

    /** Finds the rows of the listener's type argument's table and answers on the main thread. */
    public void findObjects(Context context, final FindListener<T> listener) {
        final Class<?> type = Store.typeArgument(listener, FindListener.class);
        final List<Map<String, Object>> rows = type == null ? null : Store.get().find(this, Store.tableOf(type));
        Store.post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                if (rows == null) {
                    listener.onError(9015, "the listener names no table class.");
                    return;
                }
                List<T> list = new ArrayList<T>();
                for (Map<String, Object> row : rows) {
                    list.add((T) Store.build(type, row));
                }
                listener.onSuccess(list);
            }
        });
    }

    String cacheKey(String table) {
        StringBuilder key = new StringBuilder(table);
        for (Map<String, Object> where : new Map[] {equal, greater}) {
            key.append('|');
            for (Map.Entry<String, Object> e : where.entrySet()) {
                Object v = e.getValue() instanceof BmobObject ? "@" + ((BmobObject) e.getValue()).getObjectId() : e.getValue();
                key.append(e.getKey()).append('=').append(v).append(';');
            }
        }
        if (related != null) {
            key.append('|').append(relatedKey).append('@').append(related.getObject().getObjectId());
        }
        return key.append('|').append(order).append('|').append(include).append('|').append(limit).toString();
    }
}
