// Stand-in for the Firebase Realtime Database: one in-memory tree of values for the process.
// Numbers are kept as Long (or Double), maps as nodes, and null removes a value, as Firebase does.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the whole tree in process memory and applies each write at once under a lock, unlike the
 * real Realtime Database, which syncs with a server and reports writes and reads asynchronously.
 */
public final class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private Object root;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null)
            instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    synchronized void set(List<String> path, Object value) {
        root = with(root, path, 0, stored(value));
    }

    /**
     * A copy of the value at the path, or null when there is none.
     */
    synchronized Object get(List<String> path) {
        Object node = root;
        for (String key : path)
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return copy(node);
    }

    private static Object with(Object node, List<String> path, int index, Object value) {
        if (index == path.size())
            return value;
        @SuppressWarnings("unchecked")
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new LinkedHashMap<>();
        Object child = with(map.get(path.get(index)), path, index + 1, value);
        if (child == null)
            map.remove(path.get(index));
        else
            map.put(path.get(index), child);
        return map.isEmpty() ? null : map;
    }

    private static Object stored(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = stored(entry.getValue());
                if (child != null)
                    map.put(String.valueOf(entry.getKey()), child);
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte)
            return ((Number) value).longValue();
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        return value;
    }

    static Object copy(Object node) {
        if (!(node instanceof Map))
            return node;
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet())
            map.put((String) entry.getKey(), copy(entry.getValue()));
        return map;
    }
}
