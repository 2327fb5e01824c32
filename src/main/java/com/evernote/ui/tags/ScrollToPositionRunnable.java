/*
 * Moves the fragment's list view to a stored position when run, without checking that the list
 * view exists.
 */
package com.evernote.ui.tags;

class ScrollToPositionRunnable implements Runnable {

    final TagsListFragment fragment;
    final int position;

    ScrollToPositionRunnable(TagsListFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void run() {
        this.fragment.listView.setSelection(this.position);
    }
}
