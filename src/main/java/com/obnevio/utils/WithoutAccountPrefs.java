/*
 * Static helpers over a third private SharedPreferences file, opened lazily on first use and
 * cached for the process. Most writes use apply, so they update memory at once and reach disk in
 * the background; only putLong commits synchronously. Lists are stored as Base64 text of Java
 * serialization, written by putList and read back by getSerializableList. Overloads without a
 * Context use Evernote.getAppContext().
 */
package com.obnevio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.evernote.Evernote;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WithoutAccountPrefs {
    private static SharedPreferences prefs;

    public static boolean contains(Context context, String key) {
        return getPrefs(context).contains(key);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    /**
     * Double-checked, so concurrent first callers open the file once; the first Context wins, and
     * mode 0 is Context.MODE_PRIVATE.
     */
    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            synchronized (WithoutAccountPrefs.class) {
                if (prefs == null) {
                    prefs = context.getSharedPreferences("ObneVioSharedWithoutAccountPrefs", 0);
                }
            }
        }
        return prefs;
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    /**
     * An absent key leaves obj null, so the result is null rather than an empty list. Decoding
     * errors, or a stored value that is not an ArrayList, are caught and give an empty list.
     */
    public static <E extends Serializable> ArrayList<E> getSerializableList(Context context, String key) {
        try {
            String encoded = getString(context, key);
            Object obj = null;
            if (!TextUtils.isEmpty(encoded)) {
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(Base64.decode(encoded.getBytes(), 0));
                ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
                obj = objectInputStream.readObject();
                byteArrayInputStream.close();
                objectInputStream.close();
            }
            return (ArrayList) obj;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPrefs(context).getLong(key, defValue);
    }

    public static String getString(Context context, String key) {
        return getPrefs(context).getString(key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    /**
     * apply returns before the disk write, but a later read in this process already sees the new
     * value.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putInt(key, value);
        edit.apply();
    }

    /**
     * Unlike the other writers here, commit blocks until the value is on disk.
     */
    public static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putLong(key, value);
        edit.commit();
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putString(key, value);
        edit.apply();
    }

    public static void remove(Context context, String key) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.remove(key);
        edit.apply();
    }

    public static <E extends Serializable> ArrayList<E> getSerializableList(String key) {
        return getSerializableList(Evernote.getAppContext(), key);
    }

    /**
     * There is no null check: writeObject stores a null list as a serialized null, which
     * getSerializableList then reads back as null. Any serialization failure is printed, and the
     * key is left unchanged.
     */
    public static void putList(String key, List<? extends Serializable> list) {
        Context appContext = Evernote.getAppContext();
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(list);
            String encoded = new String(Base64.encode(byteArrayOutputStream.toByteArray(), 0));
            byteArrayOutputStream.close();
            objectOutputStream.close();
            putString(appContext, key, encoded);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
