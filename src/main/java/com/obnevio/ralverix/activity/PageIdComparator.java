package com.obnevio.ralverix.activity;

import com.obnevio.ralverix.bean.RalveRixNoteBookPageBean;

import java.util.Comparator;

/**
 * Compares two RalveRixNoteBookPageBean by getPageId(). Any other element type throws
 * ClassCastException.
 */
public final class PageIdComparator implements Comparator {

    public static final PageIdComparator instance = new PageIdComparator();

    @Override
    public final int compare(Object obj, Object obj2) {
        int i = RalveRixNotebookPickActivity.DEFAULT_CODE;
        if (((RalveRixNoteBookPageBean) obj).getPageId() > ((RalveRixNoteBookPageBean) obj2).getPageId()) {
            return 1;
        }
        return ((RalveRixNoteBookPageBean) obj).getPageId() < ((RalveRixNoteBookPageBean) obj2).getPageId() ? -1 : 0;
    }

    private PageIdComparator() {}
}
