/*
 * Links pager swipes in RalveRixNotebookSelectorFragment to its refresh layout and page indexes.
 * Dragging turns pull-to-refresh off. A newly selected page either just records its index, or,
 * outside favorite mode, also asks RalveRixSyncManager to load page info for that notebook.
 */
package com.obnevio.ralverix.notebook;

import androidx.viewpager.widget.ViewPager;

import com.obnevio.ralverix.sync.RalveRixSyncManager;

class NotebookSelectorPageListener implements ViewPager.OnPageChangeListener {
    final RalveRixNotebookSelectorFragment fragment;

    NotebookSelectorPageListener(RalveRixNotebookSelectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
    public void onPageScrolled(int i, float f, int i2) {
    }

    /**
     * Pull-to-refresh is off while pages are dragged, so a horizontal swipe does not start a
     * refresh. It comes back on when the pager settles or goes idle.
     */
    @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            this.fragment.refreshLayout.setEnabled(false);
        } else {
            this.fragment.refreshLayout.setEnabled(true);
        }
    }

    @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
    public void onPageSelected(int position) {
        if (this.fragment.favoriteMode) {
            this.fragment.notebookPageIndex = position;
            return;
        }
        this.fragment.favoritePageIndex = position;
        // Page info loads only when the adapter's notebook list exists and position falls inside
        // it. With three notebooks, position 3 skips the load, and so does an empty list, but the
        // index above is still stored.
        if (this.fragment.tabAdapter.notebooks != null && this.fragment.tabAdapter.notebooks.size() > 0 && position < this.fragment.tabAdapter.notebooks.size()) {
            RalveRixSyncManager.INSTANCE.loadPageInfos(this.fragment.tabAdapter.notebooks.get(position).getNotebookGuid(), this.fragment.tabAdapter.notebooks.get(position).getCover());
        }
    }
}
