package com.evernote.util;

import java.util.EnumMap;
import java.util.Set;

/**
 * Values keyed by the constants of one enum, each key naming the type its value must have. A key put with a null
 * value stays in the key set (it stands for "clear this value"); get gives the default only for a key never put.
 */
public abstract class EnumValueMap<K extends Enum<K> & EnumValueMap.Key> {

    /** A key of the map: the type of the values it takes. */
    public interface Key {
        Class<?> type();
    }

    private final EnumMap<K, Object> values;

    protected EnumValueMap(Class<K> keyClass) {
        values = new EnumMap<>(keyClass);
    }

    /** Stores the value; a non-null value of another type than the key's is refused. */
    public EnumValueMap<K> put(K key, Object value) {
        if (value != null && !key.type().isInstance(value)) {
            throw new IllegalArgumentException(key + " takes " + key.type().getName() + ", not " + value.getClass().getName());
        }
        values.put(key, value);
        return self();
    }

    @SuppressWarnings("unchecked")
    public <T> T get(K key, T defValue) {
        return values.containsKey(key) ? (T) values.get(key) : defValue;
    }

    public Set<K> keySet() {
        return values.keySet();
    }

    protected abstract EnumValueMap<K> self();
}
