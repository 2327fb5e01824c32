/*
 * Keeps the user's search terms in one app preference string, oldest first. Adding moves a
 * repeated term to the newest end and drops the oldest once 50 are stored. Reading returns the
 * newest ten, newest first.
 */
package com.obnevio.discoveryinxiang.util;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.AppPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SearchHistory {
    public static List<String> getSearchHistory(Context context) {
        List<String> histories = loadHistory(context);
        // loadHistory builds a new list, so reversing it leaves storage untouched; the returned
        // sub-list is a view of that list.
        Collections.reverse(histories);
        if (histories.size() > 10) {
            return histories.subList(0, 10);
        }
        return histories;
    }

    // Entries are stored in one string, joined by ">-<"
    private static List<String> loadHistory(Context context) {
        String history = AppPreferences.getAppPreferences(context).getString("everhub_search_history", null);
        // An absent or empty value gives an empty list. The separator that saveHistory writes
        // after the last entry adds no empty item, because split drops trailing empty strings.
        String[] historiesArray = TextUtils.isEmpty(history) ? new String[0] : history.split(">-<");
        return new ArrayList<>(Arrays.asList(historiesArray));
    }

    public static void addSearchHistory(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        List<String> searchList = loadHistory(context);
        // remove matches by equals and drops only the first match, so the term is re-added as the
        // newest entry.
        if (!searchList.isEmpty() && searchList.contains(text)) {
            searchList.remove(text);
        }
        // Only a list of exactly 50 loses index 0, its oldest entry, before the add.
        if (searchList.size() == 50) {
            searchList.remove(0);
        }
        searchList.add(text);
        saveHistory(context, searchList);
    }

    public static void removeSearchHistory(Context context, String deleteText) {
        if (TextUtils.isEmpty(deleteText)) {
            return;
        }
        List<String> searchList = loadHistory(context);
        if (searchList.size() > 0 && searchList.contains(deleteText)) {
            searchList.remove(deleteText);
        }

        // Saved again even when nothing was removed.
        saveHistory(context, searchList);
    }

    private static void saveHistory(Context context, List<String> searchList) {
        StringBuffer stringBuffer = new StringBuffer();
        for (String s : searchList) {
            stringBuffer.append(s);
            stringBuffer.append(">-<");
        }
        AppPreferences.getAppPreferences(context).edit().putString("everhub_search_history", stringBuffer.toString()).apply();
    }
}
