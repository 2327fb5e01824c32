package com.evernote.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

/**
 * Collects, while a folder is listed, the numbers of the copies of one file name: the name itself
 * ("base.ext") counts as 0 and "base (n).ext" as n. dotIdx is where the name's extension starts
 * (below 0 when it has none), so a name without one matches only names without one. The filter
 * accepts nothing; the numbers are what it is for.
 */
public class NumberedFileNameFilter implements FilenameFilter {

    private final int dotIdx;
    private final int extLen;
    private final String baseName;
    private final int baseNameLen;
    private final String ext;
    private final List<Integer> numbers;

    public NumberedFileNameFilter(int dotIdx, int extLen, String baseName, int baseNameLen, String ext,
            List<Integer> numbers) {
        this.dotIdx = dotIdx;
        this.extLen = extLen;
        this.baseName = baseName;
        this.baseNameLen = baseNameLen;
        this.ext = ext == null ? "" : ext;
        this.numbers = numbers;
    }

    @Override
    public boolean accept(File dir, String name) {
        if (name == null || !name.startsWith(baseName)) {
            return false;
        }
        if (dotIdx > 0 ? !name.endsWith(ext) : name.lastIndexOf('.') > 0) {
            return false;
        }
        int end = name.length() - (dotIdx > 0 ? extLen : 0);
        if (end < baseNameLen) {
            return false;
        }
        String middle = name.substring(baseNameLen, end);
        if (middle.isEmpty()) {
            numbers.add(0);
        } else if (middle.length() > 3 && middle.startsWith(" (") && middle.endsWith(")")) {
            String digits = middle.substring(2, middle.length() - 1);
            if (digits.matches("[0-9]{1,9}")) {
                numbers.add(Integer.parseInt(digits));
            }
        }
        return false;
    }
}
