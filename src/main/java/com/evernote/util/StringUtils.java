package com.evernote.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Null-safe string checks, joining and replacing, and the name and extension parts of a path.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** True for null and for "". */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** True for null, "" and text of blanks only. */
    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }

    /** Equal text, or both null. */
    public static boolean equals(CharSequence a, CharSequence b) {
        return TextUtils.equals(a, b);
    }

    public static boolean isEqual(CharSequence a, CharSequence b) {
        return equals(a, b);
    }

    /** Where part first occurs in text; -1 when it does not, or when either is null. */
    public static int indexOf(CharSequence text, CharSequence part) {
        if (text == null || part == null) {
            return -1;
        }
        return text.toString().indexOf(part.toString());
    }

    /** The items' texts with separator between each two; "" for null. */
    public static String join(Collection<?> items, String separator) {
        if (items == null) {
            return "";
        }
        return TextUtils.join(separator, items);
    }

    /** The items' texts separated by ", ". */
    public static String join(Collection<?> items) {
        return join(items, ", ");
    }

    /** The non-null parts with separator between each two; a null part is left out (SQL pieces not in use). */
    public static String join(String separator, String... parts) {
        List<String> present = new ArrayList<>();
        for (String part : parts) {
            if (part != null) {
                present.add(part);
            }
        }
        return join(present, separator);
    }

    /** text with every occurrence of search replaced; null stays null. */
    public static String replace(String text, String search, String replacement) {
        if (text == null || isEmpty(search) || replacement == null) {
            return text;
        }
        return text.replace(search, replacement);
    }

    /** The last segment of a path or URL: what follows the last '/'. */
    public static String getFileNameFromPath(String path) {
        if (path == null) {
            return null;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** What follows the last '.' of the file name, without the dot; null when the name has none. */
    public static String getFileExtension(String fileName) {
        if (fileName == null) {
            return null;
        }
        String name = getFileNameFromPath(fileName);
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return null;
        }
        return name.substring(dot + 1);
    }

    public static String getExtension(String fileName) {
        return getFileExtension(fileName);
    }
}
