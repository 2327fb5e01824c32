/*
 * Runnable that tells the note list's adapter its data changed so the list redraws. A null adapter
 * is skipped rather than dereferenced.
 */
package com.evernote.ui;

import android.widget.BaseAdapter;

class NoteListRefreshRunnable implements Runnable {

    final NoteListFragment$ListUpdater updater;

    NoteListRefreshRunnable(NoteListFragment$ListUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void run() {
        BaseAdapter adapter = updater.this$0.listAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
