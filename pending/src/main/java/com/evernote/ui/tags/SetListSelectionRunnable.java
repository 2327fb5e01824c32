package com.evernote.ui.tags;

/**
 * Does nothing if the fragment's listView is null by the time this runs.
 */
class SetListSelectionRunnable implements Runnable {

    final TagsListFragment.ListUpdater owner;
    final int position;

    SetListSelectionRunnable(TagsListFragment.ListUpdater owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void run() {
        if (this.owner.fragment.listView != null) {
            this.owner.fragment.listView.setSelection(this.position);
        }
    }
}
