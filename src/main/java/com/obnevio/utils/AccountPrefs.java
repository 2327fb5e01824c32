/*
 * Static helpers over one private SharedPreferences file, opened lazily on first use and cached
 * for the process. Primitive and string values map straight onto the preferences. Serializable
 * objects and lists go through putObject and readObject, which store them as Base64 text of Java
 * serialization under the given key. Every write uses commit, so it finishes before the method
 * returns. Overloads without a Context use Evernote.getAppContext().
 */
package com.obnevio.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.evernote.Evernote;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Silences the lint warning about commit(); every write below is synchronous and blocks the
 * calling thread until the file is written.
 */
@SuppressLint("ApplySharedPref")
public class AccountPrefs {
    /**
     * Set once by getPrefs; the Context passed on the first call opens the file, and later
     * Contexts are ignored.
     */
    private static SharedPreferences prefs;

    /**
     * Removes every key in this file; any exception is printed and swallowed.
     */
    public static void clearAll() {
        try {
            SharedPreferences.Editor edit = getPrefs(Evernote.getAppContext()).edit();
            edit.clear();
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean contains(String key) {
        return getPrefs(Evernote.getAppContext()).contains(key);
    }

    /**
     * An absent key reads back as an empty string and yields null rather than an error. Otherwise
     * the text is Base64-decoded with default flags and deserialized, and decoding or class errors
     * propagate to the caller.
     */
    private static Object readObject(Context context, String key) throws IOException, ClassNotFoundException {
        String encoded = getString(context, key);
        if (TextUtils.isEmpty(encoded)) {
            return null;
        }
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(Base64.decode(encoded.getBytes(), 0));
        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
        Object readObject = objectInputStream.readObject();
        byteArrayInputStream.close();
        objectInputStream.close();
        return readObject;
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    /**
     * Double-checked locking, so concurrent first callers open the file only once; mode 0 is
     * Context.MODE_PRIVATE.
     */
    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            synchronized (AccountPrefs.class) {
                if (prefs == null) {
                    prefs = context.getSharedPreferences("ObneVioSharedPrefs", 0);
                }
            }
        }
        return prefs;
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    /**
     * Returns null when the key is absent. It returns an empty list when reading fails or the
     * stored object is not an ArrayList, because that cast throws inside the try.
     */
    public static <E extends Serializable> ArrayList<E> getSerializableList(Context context, String key) {
        try {
            return (ArrayList) readObject(context, key);
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * The cast to T is unchecked, so a stored object of the wrong type is not caught here and
     * fails at the caller's assignment instead.
     */
    public static <T extends Serializable> T getSerializable(Context context, String key) {
        try {
            return (T) readObject(context, key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A missing key gives an empty string, which readObject treats as no value.
     */
    public static String getString(Context context, String key) {
        return getPrefs(context).getString(key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static <E extends Serializable> ArrayList<E> getSerializableList(String key) {
        Context appContext = Evernote.getAppContext();
        try {
            return (ArrayList) readObject(appContext, key);
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * A null object is ignored and leaves any earlier value under the key in place. Serialization
     * errors, such as a non-serializable element, are thrown before anything is written.
     */
    private static void putObject(Context context, String key, Object obj) throws IOException {
        if (obj == null) {
            return;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(obj);
        String encoded = new String(Base64.encode(byteArrayOutputStream.toByteArray(), 0));
        byteArrayOutputStream.close();
        objectOutputStream.close();
        putString(context, key, encoded);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public static void putList(Context context, String key, List<? extends Serializable> list) {
        try {
            putObject(context, key, list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static <T extends Serializable> void putSerializable(Context context, String key, T value) {
        try {
            putObject(context, key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putString(key, value);
        edit.commit();
    }

    public static void remove(Context context, String key) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.remove(key);
        edit.commit();
    }
}
