/*
 * Works out numeric suffixes for default notebook names and keeps the pending and bound names in
 * static fields. rebuildSuffixPool scans existing names, finds the highest numeric suffix and
 * every unused number below it, and writes both to AppPreferences. SuffixPool reads them back, and
 * nextName hands out the smallest stored gap first, or else the next number past the maximum. All
 * state lives in statics and preferences, so every caller sees the same values.
 */
package com.obnevio.ralverix.notebook;

import android.content.Context;

import com.evernote.AppPreferences;
import com.evernote.util.StringUtils2;
import com.obnevio.ralverix.bean.RalveRixNoteBookBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 笔记本命名生成工具
 */
public class NotebookNameGenerator {

    public static int nameIndex;
    /**
     * Name used for a creation request; CreateNotebookCallback copies it to bindedName once the
     * server accepts it.
     */
    public static String pendingName;
    /**
     * 存放绑定笔记本的名字
     */
    public static String bindedName;

    static {
        // Both names start from the stored bound name, or an empty string if none was saved.
        bindedName = AppPreferences.getStringValue("RALVERIX_NOTEBOOK_NAME_BINDED", "");
        pendingName = bindedName;
    }

    /**
     * Accepts a Context but keeps nothing, since all state is static.
     */
    NotebookNameGenerator(Context context) {
    }

    /**
     * 当前所有笔记本名称不连续，重新确定下次新建可用的笔记本后缀
     */
    static void rebuildSuffixPool(List<RalveRixNoteBookBean> list) {
        // Null or empty input returns before touching preferences, so the stored maximum and gaps
        // stay as they were.
        if (list == null || list.size() == 0) {
            return;
        }
        ArrayList<Integer> nameNumber = new ArrayList<>();
        int maxSuffix = 0;
        for (int i = 0; i < list.size(); i++) {
            RalveRixNoteBookBean notebook = list.get(i);
            String notebookName = notebook.getName();
            // Only names that contain the fixed prefix and are at least six characters long are
            // parsed.
            if (!notebookName.contains("\u7b14\u8bb0\u672c\uff08") ||
                    notebookName.length() < 6) {
                continue;
            }
            // Drops the first four characters and the last one, so a seven-character name yields a
            // two-character suffix.
            String suffix = notebookName.substring(4, notebookName.length() - 1);
            if (StringUtils2.isEmpty(suffix)) {
                continue;
            }
            // Any non-digit character skips the name, so parseInt below only ever sees digits.
            boolean digitsOnly = true;
            for (int j = 0; j < suffix.length(); j++) {
                if (!Character.isDigit(suffix.charAt(j))) {
                    digitsOnly = false;
                    break;
                }
            }
            if (!digitsOnly) {
                continue;
            }
            int _suffix = Integer.parseInt(suffix);
            nameNumber.add(_suffix);
            if (maxSuffix < Integer.parseInt(suffix)) {
                maxSuffix = _suffix;
            }
        }
        // The pool starts from the stored gap list, so earlier gaps are kept alongside the new
        // ones.
        SuffixPool pool = new SuffixPool();
        Collections.sort(nameNumber);
        // Example: suffixes 1, 3 and 5 give maxSuffix 5 and add the gaps 2 and 4; the maximum
        // itself is never a gap.
        for (int i = 1; i < maxSuffix; i++) {
            if (!nameNumber.contains(i) &&
                    !pool.availableSuffixes.contains(i)) {
                pool.availableSuffixes.add(i);
            }
        }
        pool.maxSuffix = maxSuffix;
        AppPreferences.writeInt("RALVERIX_NOTEBOOK_NAME_MAX_SUFFIX", maxSuffix);
        pool.saveAvailable();
    }

    static class SuffixPool {
        int maxSuffix;
        ArrayList<Integer> availableSuffixes;

        SuffixPool() {
            // With no stored preferences, maxSuffix is 0 and there are no gaps.
            maxSuffix = AppPreferences.getInt2("RALVERIX_NOTEBOOK_NAME_MAX_SUFFIX", 0);
            String cachedSuffixes = AppPreferences.getStringValue("RALVERIX_NOTEBOOK_NAME_AVAILABLE_SUFFIX", "");
            // split drops the empty field after saveAvailable's trailing comma, so "2,4," reads
            // back as 2 and 4.
            String[] suffixes = cachedSuffixes.split(",");
            availableSuffixes = new ArrayList<>();
            if (!StringUtils2.isEmpty(cachedSuffixes)) {
                for (String suffix : suffixes) {
                    availableSuffixes.add(Integer.parseInt(suffix));
                }
            }
        }

        private void saveAvailable() {
            if (availableSuffixes != null) {
                StringBuffer sb = new StringBuffer();
                for (int i : availableSuffixes) {
                    sb.append(i + ",");
                }
                AppPreferences.writeStringValue(
                        "RALVERIX_NOTEBOOK_NAME_AVAILABLE_SUFFIX", sb.toString());
            }
        }

        public String nextName() {
            // Continuing the example, successive calls return "2", then "4", then "6" after the
            // stored maximum is raised from 5. A stored gap of zero or less comes back as an empty
            // string.
            if (availableSuffixes.size() > 0) {
                int suffix = availableSuffixes.get(0);
                availableSuffixes.remove(0);
                saveAvailable();
                return suffix > 0 ? "" + suffix : "";
            }
            // The pre-increment stores the new maximum before returning it, so the next call moves
            // on even if this name is never used.
            AppPreferences.writeInt("RALVERIX_NOTEBOOK_NAME_MAX_SUFFIX", ++maxSuffix);
            return new StringBuilder().append(maxSuffix).append("").toString();
        }
    }
}
