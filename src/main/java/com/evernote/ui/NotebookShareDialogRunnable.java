/*
 * Records a show event for the notebook share dialog with the tracker, then asks the note list
 * fragment to show dialog 2114.
 */
package com.evernote.ui;

import com.evernote.client.tracker.Tracker;

class NotebookShareDialogRunnable implements Runnable {
    final NoteListFragment fragment;

    NotebookShareDialogRunnable(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Tracker.trackEvent("internal_android_show", "NotebookFragment-FDShareNotebookDialog", "", 0L);
        fragment.betterShowDialog(2114);
    }
}
