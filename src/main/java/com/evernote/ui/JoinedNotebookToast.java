/*
 * Runnable that shows a toast in the note list's container naming the notebook that was joined.
 */
package com.evernote.ui;

import com.obnevio.R;

class JoinedNotebookToast implements Runnable {

    final NoteListFragment fragment;
    final String notebookName;

    JoinedNotebookToast(NoteListFragment fragment, String notebookName) {
        this.fragment = fragment;
        this.notebookName = notebookName;
    }

    @Override
    public void run() {
        // Skipped when the fragment is no longer attached, because the message text is built from
        // its activity.
        if (!this.fragment.isAttachedToActivity()) {
            return;
        }
        NoteListFragment fragment = this.fragment;
        com.evernote.util.ToastUtils.show(fragment.container, fragment.mActivity.getString(R.string.joined_notebook_x, notebookName), null, null, 0);
    }
}
