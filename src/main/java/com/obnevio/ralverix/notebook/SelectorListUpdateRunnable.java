/*
 * Applies a notebook list to the selector fragment on the UI thread. It hands the list to the tab
 * adapter, jumps back to the first page when the count changed, and shows the empty view only for
 * an empty list.
 */
package com.obnevio.ralverix.notebook;

import android.view.View;

import java.util.ArrayList;

class SelectorListUpdateRunnable implements Runnable {
    final SelectorListConsumer outer;
    final ArrayList items;

    SelectorListUpdateRunnable(SelectorListConsumer outer, ArrayList items) {
        this.outer = outer;
        this.items = items;
    }

    @Override
    public void run() {
        // A null list changes nothing, so the empty view keeps its current state.
        if (items == null) {
            return;
        }
        outer.fragment.tabAdapter.setNotebooks(items);
        // Example: going from 3 notebooks to 4 resets to page 0, while a reload with the same 3
        // keeps the current page.
        if (outer.fragment.notebookCount != items.size()) {
            outer.fragment.viewPager.setCurrentItem(0);
            outer.fragment.notebookCount = items.size();
        }
        outer.fragment.emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
