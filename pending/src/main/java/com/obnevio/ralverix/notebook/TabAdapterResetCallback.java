/*
 * New-favorite result listener. On success, it sends the notebook selector back to its first
 * notebook page and reloads its data; a false result leaves the selector unchanged.
 */
package com.obnevio.ralverix.notebook;

import java.util.Objects;

public final class TabAdapterResetCallback implements RalveRixNewNotebookFragment.NewFavoriteListener {
    public final RalveRixNotebookSelectorFragment.TabAdapter tabAdapter;

    public TabAdapterResetCallback(RalveRixNotebookSelectorFragment.TabAdapter tabAdapter) {
        this.tabAdapter = tabAdapter;
    }

    @Override // com.obnevio.ralverix.notebook.RalveRixNewNotebookFragment.NewFavoriteListener
    public final void onResult(boolean z) {
        RalveRixNotebookSelectorFragment.TabAdapter tabAdapter = this.tabAdapter;
        Objects.requireNonNull(tabAdapter);
        if (z) {
            // The index is reset before refreshData, so the reload starts from page 0.
            tabAdapter.selectorFragment.notebookPageIndex = 0;
            tabAdapter.selectorFragment.refreshData();
        }
    }
}
