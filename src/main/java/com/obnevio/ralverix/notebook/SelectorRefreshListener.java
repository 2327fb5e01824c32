/*
 * Pull-to-refresh on the selector reloads its notebook list through initData, the same call
 * PenStateReceiver makes after a notebook is created or removed.
 */
package com.obnevio.ralverix.notebook;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class SelectorRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final RalveRixNotebookSelectorFragment fragment;

    SelectorRefreshListener(RalveRixNotebookSelectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.initData();
    }
}
