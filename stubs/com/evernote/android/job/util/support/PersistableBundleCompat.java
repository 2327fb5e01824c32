// Stand-in for android-job's PersistableBundleCompat (com.evernote.android.job.util.support): the
// extras of a job request, a map of plain values (boolean, int, long, double, String and their arrays)
// that is stored with the request and handed to the job when it runs.
package com.evernote.android.job.util.support;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class PersistableBundleCompat {

    private final Map<String, Object> mValues;

    public PersistableBundleCompat() {
        mValues = new LinkedHashMap<>();
    }

    public PersistableBundleCompat(@NonNull PersistableBundleCompat other) {
        mValues = new LinkedHashMap<>(other.mValues);
    }

    public void putBoolean(String key, boolean value) {
        mValues.put(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = mValues.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public void putInt(String key, int value) {
        mValues.put(key, value);
    }

    public int getInt(String key, int defaultValue) {
        Object value = mValues.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public void putIntArray(String key, int[] value) {
        mValues.put(key, value);
    }

    public int[] getIntArray(String key) {
        Object value = mValues.get(key);
        return value instanceof int[] ? (int[]) value : null;
    }

    public void putLong(String key, long value) {
        mValues.put(key, value);
    }

    public long getLong(String key, long defaultValue) {
        Object value = mValues.get(key);
        return value instanceof Long ? (Long) value : defaultValue;
    }

    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    public String getString(String key, String defaultValue) {
        Object value = mValues.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public void putStringArray(String key, String[] value) {
        mValues.put(key, value);
    }

    @Nullable
    public String[] getStringArray(String key) {
        Object value = mValues.get(key);
        return value instanceof String[] ? (String[]) value : null;
    }

    /** The value stored under the key, of whichever type it was put with, or null. */
    @Nullable
    public Object get(String key) {
        return mValues.get(key);
    }

    public boolean containsKey(String key) {
        return mValues.containsKey(key);
    }

    public void remove(String key) {
        mValues.remove(key);
    }

    public Set<String> keySet() {
        return mValues.keySet();
    }

    public int size() {
        return mValues.size();
    }

    public boolean isEmpty() {
        return mValues.isEmpty();
    }

    /** Writes the values with their types, so that {@link #fromJson} gives them back as they were. */
    @NonNull
    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, Object> entry : mValues.entrySet()) {
                Object value = entry.getValue();
                JSONArray typed = new JSONArray();
                if (value == null) {
                    typed.put("n");
                } else if (value instanceof Boolean) {
                    typed.put("b").put(value);
                } else if (value instanceof Integer) {
                    typed.put("i").put(value);
                } else if (value instanceof Long) {
                    typed.put("l").put(value);
                } else if (value instanceof String) {
                    typed.put("s").put(value);
                } else if (value instanceof int[]) {
                    JSONArray array = new JSONArray();
                    for (int v : (int[]) value) {
                        array.put(v);
                    }
                    typed.put("I").put(array);
                } else if (value instanceof String[]) {
                    JSONArray array = new JSONArray();
                    for (String v : (String[]) value) {
                        array.put(v == null ? JSONObject.NULL : v);
                    }
                    typed.put("S").put(array);
                } else {
                    throw new IllegalStateException("Unsupported extra " + entry.getKey() + ": " + value.getClass());
                }
                json.put(entry.getKey(), typed);
            }
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @NonNull
    public static PersistableBundleCompat fromJson(@Nullable String text) {
        PersistableBundleCompat bundle = new PersistableBundleCompat();
        if (text == null || text.isEmpty()) {
            return bundle;
        }
        try {
            JSONObject json = new JSONObject(text);
            JSONArray names = json.names();
            for (int n = 0; names != null && n < names.length(); n++) {
                String key = names.getString(n);
                JSONArray typed = json.getJSONArray(key);
                switch (typed.getString(0)) {
                    case "b":
                        bundle.putBoolean(key, typed.getBoolean(1));
                        break;
                    case "i":
                        bundle.putInt(key, typed.getInt(1));
                        break;
                    case "l":
                        bundle.putLong(key, typed.getLong(1));
                        break;
                    case "s":
                        bundle.putString(key, typed.getString(1));
                        break;
                    case "I": {
                        JSONArray array = typed.getJSONArray(1);
                        int[] values = new int[array.length()];
                        for (int i = 0; i < values.length; i++) {
                            values[i] = array.getInt(i);
                        }
                        bundle.putIntArray(key, values);
                        break;
                    }
                    case "S": {
                        JSONArray array = typed.getJSONArray(1);
                        String[] values = new String[array.length()];
                        for (int i = 0; i < values.length; i++) {
                            values[i] = array.isNull(i) ? null : array.getString(i);
                        }
                        bundle.putStringArray(key, values);
                        break;
                    }
                    default:
                        bundle.mValues.put(key, null);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return bundle;
    }
}
