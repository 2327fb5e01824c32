package com.evernote.util;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Values kept by the constants of one enum (each constant names the type of its value). Values
 * set before init() are the defaults; hasField tells whether a field was set since.
 */
public abstract class FieldStore {

    /** A key of the store, with the type its value has. */
    public interface Field {
        Class<?> type();
    }

    @SuppressWarnings("rawtypes")
    private final Map values;
    @SuppressWarnings("rawtypes")
    private final Set setFields;
    private boolean initialised;

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected <E extends Enum<E> & Field> FieldStore(Class<E> fieldType) {
        values = new EnumMap(fieldType);
        setFields = EnumSet.noneOf(fieldType);
    }

    /** The store itself, as its subclass, for setters that chain. */
    protected abstract FieldStore self();

    /** Ends the defaults: fields set from now on count as set. */
    protected void init() {
        initialised = true;
    }

    public Object getField(Field field) {
        return values.get(field);
    }

    /** The field's value, or def when it has none. */
    @SuppressWarnings("unchecked")
    public <T> T getOrDefault(Field field, T def) {
        Object value = values.get(field);
        return value != null ? (T) value : def;
    }

    /** Number and flag fields without a value read as 0 and false. */
    public int getInt(Field field) {
        return getIntOrDefault(field, 0);
    }

    public int getIntOrDefault(Field field, int def) {
        Object value = values.get(field);
        return value != null ? ((Number) value).intValue() : def;
    }

    public long getLong(Field field) {
        return getLongOrDefault(field, 0L);
    }

    public long getLongOrDefault(Field field, long def) {
        Object value = values.get(field);
        return value != null ? ((Number) value).longValue() : def;
    }

    public boolean getBoolean(Field field) {
        return getBooleanOrDefault(field, false);
    }

    public boolean getBooleanOrDefault(Field field, boolean def) {
        Object value = values.get(field);
        return value != null ? (Boolean) value : def;
    }

    public boolean hasField(Field field) {
        return setFields.contains(field) && values.get(field) != null;
    }

    /** Sets (or with null clears) the field's value, which must be of the field's type. */
    @SuppressWarnings("unchecked")
    public FieldStore setField(Field field, Object value) {
        if (value != null && !field.type().isInstance(value)) {
            throw new IllegalArgumentException(field + " takes " + field.type().getName() + ", not " + value.getClass().getName());
        }
        values.put(field, value);
        if (initialised) {
            setFields.add(field);
        }
        return self();
    }

    /**
     * Puts the field back to an unset state holding value (a reset, not a change): hasField is
     * false for it afterwards.
     */
    public FieldStore replaceField(Field field, Object value) {
        setField(field, value);
        setFields.remove(field);
        return self();
    }
}
