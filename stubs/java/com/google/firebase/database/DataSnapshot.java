/* Stand-in for the Firebase Realtime Database: the value at a path, read as the type asked for. */
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        if (value instanceof Number && valueType == Double.class) return valueType.cast(((Number) value).doubleValue());
        return valueType.cast(value);
    }
}
