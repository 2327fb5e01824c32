/*
 * Orders rows, given as Object arrays, by the String in one column. Null keys sort first. When two
 * keys share a non-empty prefix and then both continue with digits, the whole digit runs are
 * compared as numbers. Any other pair of non-null keys compares as 0, including keys that differ
 * in a letter.
 */
package com.evernote.ui.helper;

import java.util.Comparator;

public final class ColumnNaturalComparator implements Comparator {
    @Override
    public final int compare(Object object1, Object object2) {
        int column = columnIndex;
        // Throws ClassCastException if an element is not an Object array or the column holds
        // something other than a String.
        String sortKey1 = (String) ((Object[]) object1)[column];
        String sortKey2 = (String) ((Object[]) object2)[column];
        int result = 0;

        if (sortKey1 == null) {
            result = sortKey2 == null ? 0 : -1;
        } else if (sortKey2 == null) {
            result = 1;
        } else {
            int prefixLength = 0;
            // Counts the matching leading characters. For "a10" and "a12" the count stops at 2.
            for (int minLength = Math.min(sortKey1.length(), sortKey2.length()); prefixLength < minLength && (sortKey1.charAt(prefixLength) == sortKey2.charAt(prefixLength)); ++prefixLength);
            // Backs up to the start of any digit run the prefix ends in. So "a10" and "a12" give
            // 1, and the numbers 10 and 12 are compared instead of 0 and 2.
            for (; prefixLength > 0 && Character.isDigit(sortKey1.charAt(prefixLength - 1)); --prefixLength);
            // Compare the numbers that start right after a common prefix numerically
            if (prefixLength > 0 && prefixLength < sortKey1.length() && prefixLength < sortKey2.length() && Character.isDigit(sortKey1.charAt(prefixLength)) && Character.isDigit(sortKey2.charAt(prefixLength))) {
                int numberEnd1;
                for (numberEnd1 = prefixLength; numberEnd1 < sortKey1.length() && Character.isDigit(sortKey1.charAt(numberEnd1)); ++numberEnd1);
                int numberEnd2;
                for (numberEnd2 = prefixLength; numberEnd2 < sortKey2.length() && Character.isDigit(sortKey2.charAt(numberEnd2)); ++numberEnd2);
                try {
                    // Example: "file12" and "file9" share "file", so 12 is compared with 9 and the
                    // result is positive.
                    result = Integer.compare(Integer.parseInt(sortKey1.substring(prefixLength, numberEnd1)), Integer.parseInt(sortKey2.substring(prefixLength, numberEnd2)));
                }catch(NumberFormatException exception){
                    // A digit run too long for an int fails to parse, and the pair counts as
                    // equal.
                    result = 0;
                }
            }
        }
        return result;
    }
    
    public final int columnIndex;
    public ColumnNaturalComparator(int columnIndex) {
        this.columnIndex = columnIndex;
    }

}
