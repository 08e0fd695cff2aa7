// Stand-in for Firebase's DataSnapshot: a copy of a value of the in-memory tree.
package com.google.firebase.database;

import java.util.Map;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String key : path.split("/"))
            if (!key.isEmpty())
                node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return new DataSnapshot(node);
    }

    public Object getValue() {
        return FirebaseDatabase.copy(value);
    }

    /**
     * Numbers convert between Long, Integer and Double; any other mismatch throws, as in Firebase.
     */
    public <T> T getValue(Class<T> valueType) {
        // Maps are not turned into custom classes here, unlike Firebase, and a failed conversion
        // throws a plain RuntimeException rather than DatabaseException.
        if (value == null || valueType.isInstance(value))
            return valueType.cast(value);
        if (value instanceof Number) {
            Number number = (Number) value;
            if (valueType == Long.class)
                return valueType.cast(number.longValue());
            if (valueType == Integer.class)
                return valueType.cast(number.intValue());
            if (valueType == Double.class)
                return valueType.cast(number.doubleValue());
        }
        throw new RuntimeException("Failed to convert value of type " + value.getClass().getName()
                + " to " + valueType.getName());
    }
}
