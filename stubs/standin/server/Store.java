package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Stand-in server: the in-memory store. One JSON object keyed by collection name, each a list of records
 * (JSON objects), seeded from store.json beside this class (copied onto the class path). POST/PUT/DELETE
 * handlers change it through insert/update/remove, so a later GET sees the change. Every method hands out
 * copies of records, never the live ones. Binary data (uploaded files and pictures) sits beside the
 * records as blobs under a key.
 */
public final class Store {

    private static final Map<String, List<Map<String, Object>>> data = new LinkedHashMap<>();
    private static final Map<String, Long> counters = new HashMap<>();
    private static final Map<String, byte[]> blobs = new HashMap<>();

    private Store() {
    }

    /** (Re)loads the seed file: every change made since is dropped. */
    @SuppressWarnings("unchecked")
    static synchronized void load() {
        data.clear();
        counters.clear();
        blobs.clear();
        Map<String, Object> seed;
        try (InputStream in = Store.class.getResourceAsStream("store.json")) {
            if (in == null) throw new IllegalStateException("standin/server/store.json is not on the class path");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            seed = Json.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (Map.Entry<String, Object> e : seed.entrySet()) {
            List<Map<String, Object>> list = new ArrayList<>();
            if (e.getValue() instanceof List) {
                for (Object o : (List<Object>) e.getValue()) list.add((Map<String, Object>) o);
            } else if (e.getValue() instanceof Map) {
                list.add((Map<String, Object>) e.getValue());
            }
            data.put(e.getKey(), list);
        }
    }

    private static List<Map<String, Object>> coll(String name) {
        return data.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** All records of a collection, in store order. */
    public static synchronized List<Map<String, Object>> all(String coll) {
        return find(coll, r -> true);
    }

    /** The records for which the test holds, in store order. */
    public static synchronized List<Map<String, Object>> find(String coll, Predicate<Map<String, Object>> test) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : coll(coll)) if (test.test(r)) out.add(new LinkedHashMap<>(r));
        return out;
    }

    /** The first record whose field equals value (compared as text), or null. */
    public static synchronized Map<String, Object> first(String coll, String field, Object value) {
        for (Map<String, Object> r : coll(coll)) if (where(field, value).test(r)) return new LinkedHashMap<>(r);
        return null;
    }

    /** The first record for which the test holds, or null. */
    public static synchronized Map<String, Object> first(String coll, Predicate<Map<String, Object>> test) {
        for (Map<String, Object> r : coll(coll)) if (test.test(r)) return new LinkedHashMap<>(r);
        return null;
    }

    /**
     * Appends a record. When idField is not null and the record has no value there, a new id (one more
     * than any id the collection has had) is put in. Returns a copy of the stored record.
     */
    public static synchronized Map<String, Object> insert(String coll, String idField, Map<String, Object> record) {
        Map<String, Object> r = new LinkedHashMap<>(record);
        if (idField != null && str(r.get(idField)).isEmpty()) r.put(idField, nextId(coll, idField));
        coll(coll).add(r);
        return new LinkedHashMap<>(r);
    }

    /** A new id for the collection: one more than the largest id it has had. */
    public static synchronized long nextId(String coll, String idField) {
        String key = coll + "." + idField;
        long max = counters.getOrDefault(key, 0L);
        for (Map<String, Object> r : coll(coll)) max = Math.max(max, num(r.get(idField)));
        counters.put(key, max + 1);
        return max + 1;
    }

    /** Applies the change to every record for which the test holds; returns how many were changed. */
    public static synchronized int update(String coll, Predicate<Map<String, Object>> test, Consumer<Map<String, Object>> change) {
        int n = 0;
        for (Map<String, Object> r : coll(coll)) {
            if (test.test(r)) {
                change.accept(r);
                n++;
            }
        }
        return n;
    }

    /** Removes every record for which the test holds; returns how many were removed. */
    public static synchronized int remove(String coll, Predicate<Map<String, Object>> test) {
        List<Map<String, Object>> list = coll(coll);
        int before = list.size();
        list.removeIf(test);
        return before - list.size();
    }

    public static synchronized void putBlob(String key, byte[] bytes) {
        blobs.put(key, bytes);
    }

    /** The blob under key, or null. */
    public static synchronized byte[] blob(String key) {
        return blobs.get(key);
    }

    public static synchronized void removeBlob(String key) {
        blobs.remove(key);
    }

    /** A test: the record's field equals value, both compared as text (so 7, 7.0 and "7" are equal). */
    public static Predicate<Map<String, Object>> where(String field, Object value) {
        String v = str(value);
        return r -> str(r.get(field)).equals(v);
    }

    /** A value as text: "" for null, integral numbers without ".0". */
    public static String str(Object v) {
        if (v == null) return "";
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 1e15) return Long.toString((long) d);
        }
        return v.toString();
    }

    /** A value as a whole number: 0 for null, empty or non-numeric text. */
    public static long num(Object v) {
        if (v instanceof Number) return ((Number) v).longValue();
        String s = str(v).trim();
        if (s.isEmpty()) return 0;
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(s);
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }
}
