/*
 * Null-tolerant helpers for lists, arrays and Android typed arrays: each method treats a null
 * input as empty or false, or hands null back, instead of throwing. The two filtering methods skip
 * the final copy when nothing is dropped.
 */
package com.evernote.util;

import android.content.res.TypedArray;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class CollectionUtil {
    /**
     * Always builds a new mutable ArrayList, so callers can change the result without touching the
     * source; a null list gives an empty one.
     */
    public static <T> List<T> copyList(List<T> list) {
        return list == null ? new ArrayList() : new ArrayList(list);
    }

    public static boolean containsObject(Object target, Object[] list) {
        if (list == null || target == null) {
            return false;
        }
        for (Object obj : list) {
            // Null elements are skipped and a null target never matches; equality follows the
            // element's equals.
            if (obj != null && obj.equals(target)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isValidIndex(int index, List<?> list) {
        boolean valid = false;
        if (list == null) {
            return false;
        }
        if (index >= 0 && index < list.size()) {
            valid = true;
        }
        return valid;
    }

    public static <T> boolean isCollectionEmpty(Collection<T> col) {
        return col == null || col.size() == 0;
    }

    public static boolean isArrayEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static int[] getResourceIds(@Nullable TypedArray typedArray) {
        if (typedArray == null) {
            return null;
        }
        int length = typedArray.length();
        int[] resIds = new int[length];
        int count = 0;
        for (int i = 0; i < length; i++) {
            // -1 marks an entry with no resource id. Such entries are dropped and the rest are
            // packed to the front; e.g. ids [a, -1, b] give count 2 and a two-element copy.
            int id = typedArray.getResourceId(i, -1);
            if (id != -1) {
                resIds[count] = id;
                count++;
            }
        }
        // When every entry had an id, the filled array is returned as is.
        if (count == length) {
            return resIds;
        }
        return Arrays.copyOf(resIds, count);
    }

    /**
     * Drops null entries, and also empty ones when {@code removeEmpty} is set.
     * Returns the same array when nothing has to be dropped.
     */
    public static String[] removeEmptyStrings(String[] sa, boolean removeEmpty) {
        if (sa == null) {
            return null;
        }
        boolean foundEmptyStrings = false;
        for (String value : sa) {
            // This first pass only detects whether anything must go, so the common case returns sa
            // itself without allocating.
            if (removeEmpty ? TextUtils.isEmpty(value) : value == null) {
                foundEmptyStrings = true;
                break;
            }
        }
        if (!foundEmptyStrings) {
            return sa;
        }
        // Arrays.asList is fixed-size, so it is copied into an ArrayList before iterator.remove is
        // used.
        List<String> list = new ArrayList<>(Arrays.asList(sa));
        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            String item = iterator.next();
            boolean isEmpty = removeEmpty ? TextUtils.isEmpty(item) : item == null;
            if (isEmpty) {
                iterator.remove();
            }
        }
        return list.toArray(new String[list.size()]);
    }
}
