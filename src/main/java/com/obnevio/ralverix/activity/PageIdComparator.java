/*
 * Shared, stateless comparator that puts notebook pages in ascending page-id order.
 */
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
        // Integer.compare cannot overflow the way subtraction can: 5 minus Integer.MIN_VALUE wraps
        // to a negative number, yet compare still returns 1. Equal ids give 0, so a stable sort
        // keeps their order.
        return Integer.compare(((RalveRixNoteBookPageBean) obj).getPageId(), ((RalveRixNoteBookPageBean) obj2).getPageId());
    }

    private PageIdComparator() {}
}
