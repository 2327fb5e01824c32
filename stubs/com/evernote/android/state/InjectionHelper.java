// Stand-in for android-state's InjectionHelper (com.evernote.android.state): the typed Bundle access
// of one generated $$StateSaver. Each key is prefixed with the saver's name, so that the savers of a
// class and of its superclass never overwrite each other's values in the same Bundle.
package com.evernote.android.state;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class InjectionHelper {

    private final String mBaseKey;
    private final Map<String, Bundler<?>> mBundlers;

    public InjectionHelper(String baseKey, Map<String, Bundler<?>> bundlers) {
        mBaseKey = baseKey;
        mBundlers = bundlers;
    }

    private String key(String key) {
        return mBaseKey + key;
    }

    public int getInt(Bundle state, String key) {
        return state.getInt(key(key));
    }

    public void putInt(Bundle state, String key, int value) {
        state.putInt(key(key), value);
    }

    public boolean getBoolean(Bundle state, String key) {
        return state.getBoolean(key(key));
    }

    public void putBoolean(Bundle state, String key, boolean value) {
        state.putBoolean(key(key), value);
    }

    public String getString(Bundle state, String key) {
        return state.getString(key(key));
    }

    public void putString(Bundle state, String key, String value) {
        state.putString(key(key), value);
    }

    public CharSequence getCharSequence(Bundle state, String key) {
        return state.getCharSequence(key(key));
    }

    public void putCharSequence(Bundle state, String key, CharSequence value) {
        state.putCharSequence(key(key), value);
    }

    public <T extends Parcelable> T getParcelable(Bundle state, String key) {
        return state.getParcelable(key(key));
    }

    public void putParcelable(Bundle state, String key, Parcelable value) {
        state.putParcelable(key(key), value);
    }

    public Serializable getSerializable(Bundle state, String key) {
        return state.getSerializable(key(key));
    }

    public void putSerializable(Bundle state, String key, Serializable value) {
        state.putSerializable(key(key), value);
    }

    public ArrayList<String> getStringArrayList(Bundle state, String key) {
        return state.getStringArrayList(key(key));
    }

    public void putStringArrayList(Bundle state, String key, ArrayList<String> value) {
        state.putStringArrayList(key(key), value);
    }

    /** Reads a value written by {@link #putWithBundler} with the Bundler registered for the key. */
    public <T> T getWithBundler(Bundle state, String key) {
        @SuppressWarnings("unchecked")
        Bundler<T> bundler = (Bundler<T>) mBundlers.get(key);
        if (bundler == null) {
            throw new IllegalStateException("no Bundler registered for " + key + " in " + mBaseKey);
        }
        return bundler.get(key(key), state);
    }

    /** Writes a value with the Bundler registered for the key; a null value writes nothing. */
    public <T> void putWithBundler(Bundle state, String key, T value) {
        @SuppressWarnings("unchecked")
        Bundler<T> bundler = (Bundler<T>) mBundlers.get(key);
        if (bundler == null) {
            throw new IllegalStateException("no Bundler registered for " + key + " in " + mBaseKey);
        }
        if (value != null) {
            bundler.put(key(key), value, state);
        }
    }
}
