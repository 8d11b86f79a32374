// Stand-in for the Bmob backend SDK (in-process): the service itself. Tables of rows (maps built from the beans'
// fields), cached query results, the signed-in user, SMS codes and real-time subscribers, per process; server-side
// rows that no screen writes come from the seed file bmob-seed.json on the class path.
package cn.bmob.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.datatype.BmobRelation;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.EmailVerifyListener;
import cn.bmob.v3.listener.ResetPasswordByCodeListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.VerifySMSCodeListener;

final class Store {
    /** Property with the file stand-in's HTTP base (scheme, loopback host, port) for seed files' URLs. */
    static final String FILE_URL_PROPERTY = "bmob.file.url";
    private static final int FILE_PORT = 7071;
    private static final String SEQ = "__seq";
    private static final String ID_CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static Store instance;

    /**
     * In this stub, rows exist only in this process's memory. The Bmob cloud service keeps them on
     * its servers, where other devices and later runs see them.
     */
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<String, List<Map<String, Object>>>();
    private final Map<String, List<Map<String, Object>>> cache = new HashMap<String, List<Map<String, Object>>>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final List<BmobRealTimeData> connections = new ArrayList<BmobRealTimeData>();
    private Map<String, Object> currentUser;
    private long seq;
    private int smsIds;

    static synchronized Store get() {
        if (instance == null) {
            instance = new Store();
            instance.loadSeed();
        }
        return instance;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Answers a listener of the onSuccess/onFailure or done(e) kind on the main thread. */
    static void reply(final Object listener, final BmobException e) {
        if (listener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                int code = e == null ? 0 : e.getErrorCode();
                String msg = e == null ? null : e.getMessage();
                if (listener instanceof SaveListener) {
                    if (e == null) ((SaveListener) listener).onSuccess(); else ((SaveListener) listener).onFailure(code, msg);
                } else if (listener instanceof UpdateListener) {
                    if (e == null) ((UpdateListener) listener).onSuccess(); else ((UpdateListener) listener).onFailure(code, msg);
                } else if (listener instanceof EmailVerifyListener) {
                    if (e == null) ((EmailVerifyListener) listener).onSuccess(); else ((EmailVerifyListener) listener).onFailure(code, msg);
                } else if (listener instanceof VerifySMSCodeListener) {
                    ((VerifySMSCodeListener) listener).done(e);
                } else if (listener instanceof ResetPasswordByCodeListener) {
                    ((ResetPasswordByCodeListener) listener).done(e);
                }
            }
        });
    }

    static String tableOf(Class<?> type) {
        if (BmobUser.class.isAssignableFrom(type)) {
            return "_User";
        }
        return type.getSimpleName();
    }

    /** The class given as type argument to base by the listener's (anonymous) class, or null. */
    static Class<?> typeArgument(Object listener, Class<?> base) {
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == base) {
                Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                if (arg instanceof ParameterizedType) {
                    arg = ((ParameterizedType) arg).getRawType();
                }
                return arg instanceof Class ? (Class<?>) arg : null;
            }
        }
        return null;
    }

    static String fileBase() {
        String base = System.getProperty(FILE_URL_PROPERTY);
        if (base == null) {
            InetAddress lo = InetAddress.getLoopbackAddress();
            String host = lo instanceof Inet6Address ? "[" + lo.getHostAddress() + "]" : lo.getHostAddress();
            base = "http://" + host + ":" + FILE_PORT;
        }
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    // ---- beans <-> rows ----

    private static List<Field> fields(Class<?> type) {
        List<Field> out = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    out.add(f);
                }
            }
        }
        return out;
    }

    /** The object's non-null fields as column values (objectId and times belong to the service). */
    static Map<String, Object> values(BmobObject object) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        try {
            for (Field f : fields(object.getClass())) {
                Object v = f.getDeclaringClass() == BmobObject.class ? null : column(f.get(object));
                if (v != null) {
                    out.put(f.getName(), v);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (object.increments != null) {
            for (Map.Entry<String, Number> e : object.increments.entrySet()) {
                Map<String, Object> op = new LinkedHashMap<String, Object>();
                op.put("__op", "Increment");
                op.put("amount", e.getValue());
                out.put(e.getKey(), op);
            }
        }
        return out;
    }

    private static Object column(Object v) {
        if (v instanceof BmobFile) {
            BmobFile file = (BmobFile) v;
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("__type", "File");
            m.put("filename", file.getFilename());
            m.put("group", file.getGroup());
            m.put("url", file.getUrl());
            return m;
        }
        if (v instanceof BmobObject) {
            String id = ((BmobObject) v).getObjectId();
            return id == null ? null : pointer(tableOf(v.getClass()), id);
        }
        if (v instanceof BmobRelation) {
            List<Object> ids = new ArrayList<Object>();
            String className = null;
            for (BmobObject o : ((BmobRelation) v).getObjects()) {
                if (o.getObjectId() != null) {
                    ids.add(o.getObjectId());
                    className = tableOf(o.getClass());
                }
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("__type", "Relation");
            m.put("className", className);
            m.put("objects", ids);
            return m;
        }
        return v;
    }

    private static Map<String, Object> pointer(String table, String id) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("__type", "Pointer");
        m.put("className", table);
        m.put("objectId", id);
        return m;
    }

    /** A fresh instance of type filled from a row as queries return it. */
    static Object build(Class<?> type, Map<String, Object> row) {
        try {
            Constructor<?> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            Object o = c.newInstance();
            for (Field f : fields(type)) {
                Object v = row.containsKey(f.getName()) ? field(f.getType(), row.get(f.getName())) : null;
                if (v != null) {
                    f.set(o, v);
                }
            }
            return o;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot fill " + type.getName(), e);
        }
    }

    private static Object field(Class<?> t, Object v) {
        if (v instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) v;
            Object kind = m.get("__type");
            if (t == BmobFile.class && "File".equals(kind)) {
                return new BmobFile((String) m.get("filename"), (String) m.get("group"), (String) m.get("url"));
            }
            if (BmobObject.class.isAssignableFrom(t) && "Object".equals(kind)) {
                return build(t, cast(m));
            }
            if (BmobObject.class.isAssignableFrom(t) && "Pointer".equals(kind)) {
                return build(t, Collections.<String, Object>singletonMap("objectId", m.get("objectId")));
            }
            return null;
        }
        if (v instanceof Number) {
            Number n = (Number) v;
            if (t == int.class || t == Integer.class) return n.intValue();
            if (t == long.class || t == Long.class) return n.longValue();
            if (t == double.class || t == Double.class) return n.doubleValue();
            if (t == float.class || t == Float.class) return n.floatValue();
            if (t == short.class || t == Short.class) return n.shortValue();
        }
        if (t == String.class) {
            return v.toString();
        }
        return t.isInstance(v) || (t == boolean.class && v instanceof Boolean) ? v : null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object m) {
        return (Map<String, Object>) m;
    }

    /** A row as the service hands it out: no password, no bookkeeping, file URLs filled in. */
    private static Map<String, Object> out(String table, Map<String, Object> row) {
        Map<String, Object> o = new LinkedHashMap<String, Object>(row);
        o.remove(SEQ);
        if ("_User".equals(table)) {
            o.remove("password");
        }
        for (Map.Entry<String, Object> e : o.entrySet()) {
            if (e.getValue() instanceof Map && "File".equals(((Map<?, ?>) e.getValue()).get("__type"))) {
                Map<String, Object> file = new LinkedHashMap<String, Object>(cast(e.getValue()));
                if (file.get("url") == null && file.get("group") != null && file.get("filename") != null) {
                    file.put("url", fileBase() + "/" + file.get("group") + "/" + file.get("filename"));
                }
                e.setValue(file);
            }
        }
        return o;
    }

    // ---- rows ----

    private List<Map<String, Object>> rows(String table) {
        List<Map<String, Object>> rows = tables.get(table);
        if (rows == null) {
            rows = new ArrayList<Map<String, Object>>();
            tables.put(table, rows);
        }
        return rows;
    }

    synchronized Map<String, Object> row(String table, String objectId) {
        return findRow(table, "objectId", objectId);
    }

    /** The first row whose column equals value (a pointer column matches its objectId), or null. */
    synchronized Map<String, Object> findRow(String table, String key, Object value) {
        if (value == null) {
            return null;
        }
        for (Map<String, Object> row : rows(table)) {
            if (matches(row.get(key), value)) {
                return row;
            }
        }
        return null;
    }

    private static boolean matches(Object stored, Object wanted) {
        if (wanted instanceof BmobObject) {
            wanted = ((BmobObject) wanted).getObjectId();
        }
        if (stored instanceof Map) {
            stored = "Pointer".equals(((Map<?, ?>) stored).get("__type")) ? ((Map<?, ?>) stored).get("objectId") : stored;
        }
        if (stored instanceof Number && wanted instanceof Number) {
            return ((Number) stored).doubleValue() == ((Number) wanted).doubleValue();
        }
        return stored == null ? wanted == null : stored.equals(wanted);
    }

    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a.toString().compareTo(b.toString());
    }

    private void checkUsername(String table, Object username, String ownId) throws BmobException {
        Map<String, Object> other = "_User".equals(table) ? findRow(table, "username", username) : null;
        if (other != null && !other.get("objectId").equals(ownId)) {
            throw new BmobException(202, "username '" + username + "' already taken.");
        }
    }

    synchronized Map<String, Object> insert(String table, Map<String, Object> values) throws BmobException {
        checkUsername(table, values.get("username"), null);
        Map<String, Object> row = new LinkedHashMap<String, Object>(values);
        String now = now();
        row.put("objectId", newId(table));
        row.put("createdAt", now);
        row.put("updatedAt", now);
        row.put(SEQ, ++seq);
        rows(table).add(row);
        written(table);
        return row;
    }

    /** Writes the values into the row; relation values add to the stored relation. */
    synchronized Map<String, Object> update(String table, String objectId, Map<String, Object> values)
            throws BmobException {
        Map<String, Object> row = row(table, objectId);
        if (row == null) {
            throw new BmobException(101, "object not found for " + objectId + ".");
        }
        checkUsername(table, values.get("username"), objectId);
        Object oldEmail = row.get("email");
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            Object old = row.get(e.getKey());
            if (v instanceof Map && "Relation".equals(((Map<?, ?>) v).get("__type"))
                    && old instanceof Map && "Relation".equals(((Map<?, ?>) old).get("__type"))) {
                LinkedHashSet<Object> ids = new LinkedHashSet<Object>((List<?>) ((Map<?, ?>) old).get("objects"));
                ids.addAll((List<?>) ((Map<?, ?>) v).get("objects"));
                Map<String, Object> merged = new LinkedHashMap<String, Object>(cast(v));
                merged.put("objects", new ArrayList<Object>(ids));
                v = merged;
            }
            if (v instanceof Map && "Increment".equals(((Map<?, ?>) v).get("__op"))) {
                long amount = ((Number) ((Map<?, ?>) v).get("amount")).longValue();
                v = (old instanceof Number ? ((Number) old).longValue() : 0) + amount;
            }
            row.put(e.getKey(), v);
        }
        if ("_User".equals(table) && row.get("email") != null
                && (!row.get("email").equals(oldEmail) || row.get("emailVerified") == null)) {
            row.put("emailVerified", Boolean.FALSE);
        }
        row.put("updatedAt", now());
        if ("_User".equals(table) && currentUser != null && objectId.equals(currentUser.get("objectId"))) {
            currentUser = out(table, row);
        }
        written(table);
        return row;
    }

    /** After a write the table's cached results go. */
    private void written(String table) {
        Iterator<String> keys = cache.keySet().iterator();
        while (keys.hasNext()) {
            if (keys.next().startsWith(table + "|")) {
                keys.remove();
            }
        }
    }

    /** Live subscribers of the table in the writer's application hear of the written row. */
    synchronized void announce(String table, Map<String, Object> row, Context writer) {
        Iterator<BmobRealTimeData> it = connections.iterator();
        while (it.hasNext()) {
            final BmobRealTimeData c = it.next();
            if (c.context instanceof Activity && ((Activity) c.context).isDestroyed()) {
                it.remove();
            } else if (c.follows(table) && (writer == null
                    || writer.getApplicationContext() == c.context.getApplicationContext())) {
                final JSONObject event = new JSONObject();
                try {
                    event.put("action", "updateTable");
                    event.put("data", new JSONObject(out(table, row)));
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        c.listener.onDataChange(event);
                    }
                });
            }
        }
    }

    synchronized void connect(BmobRealTimeData connection) {
        connections.add(connection);
    }

    // ---- queries and their cache ----

    synchronized boolean hasCached(String key) {
        return cache.containsKey(key);
    }

    synchronized List<Map<String, Object>> find(BmobQuery<?> q, String table) {
        String key = q.cacheKey(table);
        if (q.policy == BmobQuery.CachePolicy.CACHE_ELSE_NETWORK && cache.containsKey(key)) {
            return cache.get(key);
        }
        List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : rows(table)) {
            boolean ok = true;
            for (Map.Entry<String, Object> e : q.equal.entrySet()) {
                ok &= matches(row.get(e.getKey()), e.getValue());
            }
            for (Map.Entry<String, Object> e : q.greater.entrySet()) {
                ok &= row.get(e.getKey()) != null && e.getValue() != null && compare(row.get(e.getKey()), e.getValue()) > 0;
            }
            if (q.related != null) {
                Map<String, Object> owner = row(tableOf(q.related.getObject().getClass()), q.related.getObject().getObjectId());
                Object relation = owner == null ? null : owner.get(q.relatedKey);
                ok &= relation instanceof Map && ((List<?>) ((Map<?, ?>) relation).get("objects")).contains(row.get("objectId"));
            }
            if (ok) {
                hits.add(row);
            }
        }
        if (q.order != null) {
            final String[] keys = q.order.split(",");
            Collections.sort(hits, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    for (String k : keys) {
                        k = k.trim();
                        boolean desc = k.startsWith("-");
                        k = desc ? k.substring(1) : k;
                        // rows created in the same second keep their creation order
                        String col = "createdAt".equals(k) ? SEQ : k;
                        int c = Store.compare(a.get(col), b.get(col));
                        if (c != 0) {
                            return desc ? -c : c;
                        }
                    }
                    return 0;
                }
            });
        }
        if (q.limit >= 0 && hits.size() > q.limit) {
            hits = hits.subList(0, q.limit);
        }
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : hits) {
            Map<String, Object> o = out(table, row);
            for (String inc : q.include == null ? new String[0] : q.include.split(",")) {
                Object p = o.get(inc.trim());
                if (p instanceof Map && "Pointer".equals(((Map<?, ?>) p).get("__type"))) {
                    String className = (String) ((Map<?, ?>) p).get("className");
                    Map<String, Object> target = row(className, (String) ((Map<?, ?>) p).get("objectId"));
                    if (target != null) {
                        Map<String, Object> full = out(className, target);
                        full.put("__type", "Object");
                        full.put("className", className);
                        o.put(inc.trim(), full);
                    }
                }
            }
            result.add(o);
        }
        result = Collections.unmodifiableList(result);
        cache.put(key, result);
        return result;
    }

    // ---- signed-in user ----

    synchronized Map<String, Object> currentUser() {
        return currentUser;
    }

    synchronized void signIn(Map<String, Object> row) {
        currentUser = row == null ? null : out("_User", row);
    }

    // ---- SMS codes: per phone the last code ----

    synchronized int newSmsCode(String phone) {
        // In this stub, the six-digit code is only stored, so BmobSMS.lastCode can read it. Bmob
        // sends the code to the phone as a text message.
        smsCodes.put(phone, String.format(Locale.US, "%06d", RANDOM.nextInt(1000000)));
        return ++smsIds;
    }

    synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    synchronized String phoneOfSmsCode(String code) {
        for (Map.Entry<String, String> e : smsCodes.entrySet()) {
            if (e.getValue().equals(code)) {
                return e.getKey();
            }
        }
        return null;
    }

    synchronized void consumeSmsCode(String phone) {
        smsCodes.remove(phone);
    }

    // ---- ids, times, seed ----

    private String newId(String table) {
        String id;
        do {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 10; i++) {
                b.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
            }
            id = b.toString();
        } while (findRow(table, "objectId", id) != null);
        return id;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** Loads bmob-seed.json: {"Table":[{column:value,...},...],...}; files {"__type":"File",...}, pointers {"__type":"Pointer",...}. */
    private void loadSeed() {
        InputStream in = Store.class.getResourceAsStream("/bmob-seed.json");
        if (in == null) {
            return;
        }
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
            in.close();
            JSONObject seed = new JSONObject(buf.toString("UTF-8"));
            String now = now();
            for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
                String table = it.next();
                JSONArray list = seed.getJSONArray(table);
                for (int i = 0; i < list.length(); i++) {
                    Map<String, Object> row = cast(plain(list.getJSONObject(i)));
                    if (!row.containsKey("objectId")) {
                        row.put("objectId", newId(table));
                    }
                    if (!row.containsKey("createdAt")) {
                        row.put("createdAt", now);
                    }
                    if (!row.containsKey("updatedAt")) {
                        row.put("updatedAt", row.get("createdAt"));
                    }
                    row.put(SEQ, ++seq);
                    rows(table).add(row);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("bmob-seed.json unreadable", e);
        }
    }

    private static Object plain(Object v) throws org.json.JSONException {
        if (v instanceof JSONObject) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            for (Iterator<String> it = ((JSONObject) v).keys(); it.hasNext(); ) {
                String k = it.next();
                m.put(k, plain(((JSONObject) v).get(k)));
            }
            return m;
        }
        if (v instanceof JSONArray) {
            List<Object> l = new ArrayList<Object>();
            for (int i = 0; i < ((JSONArray) v).length(); i++) {
                l.add(plain(((JSONArray) v).get(i)));
            }
            return l;
        }
        return v == JSONObject.NULL ? null : v;
    }
}
