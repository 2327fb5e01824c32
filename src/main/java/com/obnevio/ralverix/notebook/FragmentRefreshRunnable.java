/*
 * Refreshes the content fragment's pages and then its status, first rewinding the seek bar to zero
 * when resetFirst is set.
 */
package com.obnevio.ralverix.notebook;

class FragmentRefreshRunnable implements Runnable {
    final RalveRixNotebookContentFragment fragment;
    final boolean resetFirst;

    FragmentRefreshRunnable(RalveRixNotebookContentFragment fragment, boolean resetFirst) {
        this.fragment = fragment;
        this.resetFirst = resetFirst;
    }

    @Override
    public void run() {
        if (resetFirst) {
            fragment.seekBar.setProgress(0);
        }
        fragment.refreshContent();
        fragment.refreshStatus();
    }
}
