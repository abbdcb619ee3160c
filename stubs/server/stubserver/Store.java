// Part of the replacement for the app's backend (which can't be had), used by tests and the start command.
// In-memory state: the tables loaded from seed.json, stored files, login secrets, and small helpers
// shared by the area classes (lookups, ids, dates, paging and response envelopes).
package stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import org.json.JSONArray;
import org.json.JSONObject;

final class Store {
    static final int PAGE_SIZE = 10;

    final String base;
    final JSONObject db;
    final Map<String, String> secrets = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileTypes = new HashMap<>();
    private int nextId = 1000;

    /** Builds an object from key, value pairs (null values become ""). */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) set(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    /** JSONObject.put without the checked exception. */
    static JSONObject set(JSONObject o, String key, Object value) {
        try {
            if (value instanceof java.util.Collection) value = new JSONArray((java.util.Collection<?>) value);
            return o.put(key, value == null ? "" : value);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    Store(String base) throws Exception {
        this.base = base;
        String text = new String(Files.readAllBytes(seedPath()), StandardCharsets.UTF_8);
        db = new JSONObject(text.replace("{base}", base));
    }

    private static Path seedPath() throws Exception {
        Path p = Paths.get("stubs", "server", "seed.json");
        if (Files.exists(p)) return p;
        Path dir = Paths.get(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        for (; dir != null; dir = dir.getParent()) {
            for (Path c : new Path[]{dir.resolve("seed.json"), dir.resolve("stubs/server/seed.json")}) {
                if (Files.exists(c)) return c;
            }
        }
        throw new java.io.FileNotFoundException("stubs/server/seed.json");
    }

    // ---- tables ----

    JSONArray table(String name) {
        JSONArray t = db.optJSONArray(name);
        if (t == null) { t = new JSONArray(); set(db, name, t); }
        return t;
    }

    List<JSONObject> where(String table, Predicate<JSONObject> test) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray t = table(table);
        for (int i = 0; i < t.length(); i++) {
            JSONObject o = t.optJSONObject(i);
            if (o != null && test.test(o)) out.add(o);
        }
        return out;
    }

    List<JSONObject> where(String table, String key, String value) {
        return where(table, o -> o.optString(key).equals(value));
    }

    JSONObject find(String table, String key, String value) {
        List<JSONObject> l = where(table, key, value);
        return l.isEmpty() ? null : l.get(0);
    }

    int removeWhere(String table, Predicate<JSONObject> test) {
        return removeFrom(table(table), test);
    }

    static int removeFrom(JSONArray t, Predicate<JSONObject> test) {
        int n = 0;
        for (int i = t.length() - 1; i >= 0; i--) {
            JSONObject o = t.optJSONObject(i);
            if (o != null && test.test(o)) { t.remove(i); n++; }
        }
        return n;
    }

    /** Adds at the end of the table (lists usually show newest first by reversing or sorting). */
    JSONObject add(String table, JSONObject row) { table(table).put(row); return row; }

    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        if (a != null) for (int i = 0; i < a.length(); i++) if (a.optJSONObject(i) != null) out.add(a.optJSONObject(i));
        return out;
    }

    /** Newest first by the given time key (strings "yyyy-MM-dd HH:mm:ss" sort as text). */
    static List<JSONObject> newestFirst(List<JSONObject> l, String timeKey) {
        l.sort((a, b) -> b.optString(timeKey).compareTo(a.optString(timeKey)));
        return l;
    }

    synchronized String id(String prefix) { return prefix + (nextId++); }

    JSONObject user(String userId) { return userId == null || userId.isEmpty() ? null : find("users", "userId", userId); }

    String userName(String userId) { JSONObject u = user(userId); return u == null ? "" : u.optString("userName"); }

    String userPhoto(String userId) { JSONObject u = user(userId); return u == null ? "" : u.optString("userPhoto"); }

    boolean friends(String a, String b) {
        return !where("friends", f -> (f.optString("a").equals(a) && f.optString("b").equals(b))
                || (f.optString("a").equals(b) && f.optString("b").equals(a))).isEmpty();
    }

    // ---- files ----

    String fileUrl(String name) { return base + "files/" + name; }

    String storeFile(String prefix, String ext, byte[] data, String type) {
        String name = id(prefix) + "." + ext;
        files.put(name, data);
        fileTypes.put(name, type);
        return fileUrl(name);
    }

    // ---- time ----

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static String today() { return new SimpleDateFormat("yyyy-MM-dd").format(new Date()); }

    // ---- response envelopes ----

    static JSONObject status(String s) { return obj("status", s); }

    static JSONObject ok() { return status("100"); }

    static JSONObject fail() { return status("200"); }

    static JSONObject result(JSONObject result) { return set(ok(), "result", result); }

    /** SL list answer: page pageNo (size 10) under result.key, or "200" when the page is empty. */
    static JSONObject page(String key, List<JSONObject> rows, int pageNo) {
        int from = (pageNo - 1) * PAGE_SIZE;
        if (from >= rows.size()) return fail();
        return all(key, rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)));
    }

    /** SL list answer without paging. */
    static JSONObject all(String key, List<JSONObject> rows) {
        if (rows.isEmpty()) return fail();
        return result(obj(key, new JSONArray(rows)));
    }

    /** Copies the named keys of src (missing ones as ""). */
    static JSONObject pick(JSONObject src, String... keys) {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            Object v = src.opt(k);
            set(o, k, v == JSONObject.NULL ? "" : v);
        }
        return o;
    }

    static List<String> ids(JSONArray items, String key) {
        List<String> out = new ArrayList<>();
        for (JSONObject o : list(items)) out.add(o.optString(key));
        return out;
    }
}
