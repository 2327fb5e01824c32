/*
 * Each pair falls into one of four cases by the two isActive flags. Mixed pairs are settled by
 * activity alone. Same-status pairs compare their timestamp strings parsed as longs.
 */
package com.obnevio.ralverix.notebook;

import com.evernote.util.StringUtils2;
import com.obnevio.ralverix.bean.RalveRixNoteBookBean;

import java.util.Comparator;

/** Active notebooks first, then newest update timestamp first. */
public final class NotebookBeanComparator implements Comparator {
    public static final NotebookBeanComparator INSTANCE = new NotebookBeanComparator();

    private NotebookBeanComparator() {
    }

    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        RalveRixNoteBookBean firstBean = (RalveRixNoteBookBean) first;
        RalveRixNoteBookBean secondBean = (RalveRixNoteBookBean) second;
        if (firstBean.isActive() && secondBean.isActive()) {
            if (StringUtils2.isEmpty(firstBean.getUpdateTimestamp()) || StringUtils2.isEmpty(secondBean.getUpdateTimestamp())) {
                // An empty timestamp on either side makes the pair compare equal, so parsing is
                // only tried when both are present.
                return 0;
            }
            // Timestamps are millisecond strings, e.g. first "2000" and second "5000" return a positive value,
            // putting second first. Non-numeric text throws NumberFormatException.
            return Long.compare(Long.parseLong(secondBean.getUpdateTimestamp()), Long.parseLong(firstBean.getUpdateTimestamp()));
        } else if (firstBean.isActive()) {
            // Only the first bean is active here, so it sorts before the second.
            return -1;
        } else {
            if (secondBean.isActive()) {
                return 1;
            }
            // Both beans are inactive. The same descending timestamp rule as in the active case
            // applies, and the pair is again equal when either timestamp is empty.
            if (!StringUtils2.isEmpty(firstBean.getUpdateTimestamp()) && !StringUtils2.isEmpty(secondBean.getUpdateTimestamp())) {
                return Long.compare(Long.parseLong(secondBean.getUpdateTimestamp()), Long.parseLong(firstBean.getUpdateTimestamp()));
            }
            return 0;
        }
    }
}
