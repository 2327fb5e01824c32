/*
 * Follows the selector's view pager. Selecting a page loads page info for that notebook through
 * the sync manager, and swipe-refresh is disabled while the user drags between pages.
 */
package com.obnevio.ralverix.notebook;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.obnevio.ralverix.bean.RalveRixNoteBookBean;
import com.obnevio.ralverix.sync.RalveRixSyncManager;

class SelectorPageChangeListener implements ViewPager.OnPageChangeListener {
    final RalveRixNotebookSelectorFragment fragment;

    SelectorPageChangeListener(RalveRixNotebookSelectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // The bounds check skips any index past the adapter's list, for example after the list
        // shrank.
        if (fragment.tabAdapter.notebooks!= null && fragment.tabAdapter.notebooks.size()>0&&
                i<(fragment.tabAdapter.notebooks.size())) {
            RalveRixNoteBookBean notebook = fragment.tabAdapter.notebooks.get(i);
            RalveRixSyncManager.INSTANCE.loadPageInfos(notebook.getNotebookGuid(), notebook.getCover());
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        SwipeRefreshLayout swipeRefreshLayout = fragment.refreshLayout;
        // ViewPager state 1 is dragging and 2 is settling; idle (0) leaves the enabled state as it
        // is.
        if (i == 1) {
            swipeRefreshLayout.setEnabled(false);
        } else if (i == 2) {
            swipeRefreshLayout.setEnabled(true);
        }

    }
}
