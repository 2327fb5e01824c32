/*
 * Sets the fragment's list selection to a stored position when run, and does nothing if the list
 * view is null at that moment.
 */
package com.evernote.ui.tags;

class SetListSelectionRunnable implements Runnable {

    final TagsListFragment fragment;
    final int position;

    SetListSelectionRunnable(TagsListFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void run() {
        if (this.fragment.listView != null) {
            this.fragment.listView.setSelection(this.position);
        }
    }
}
