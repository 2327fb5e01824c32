/*
 * Notifies the note list's adapter that its data changed so attached views redraw, skipping the
 * call when the fragment has no adapter yet.
 */
package com.evernote.ui;

import android.widget.BaseAdapter;

class NoteListAdapterRefreshTask implements Runnable {
    final NoteListFragment fragment;

    NoteListAdapterRefreshTask(NoteListFragment noteListFragment) {
        this.fragment = noteListFragment;
    }

    @Override // java.lang.Runnable
    public void run() {
        BaseAdapter baseAdapter = this.fragment.listAdapter;
        if (baseAdapter != null) {
            baseAdapter.notifyDataSetChanged();
        }
    }
}
