/*
 * Shows a snackbar that confirms the named notebook was joined, using the fragment's banner
 * container.
 */
package com.evernote.ui;

import com.evernote.util.SnackbarUtil;
import com.obnevio.R;

final class JoinedNotebookRunnable implements Runnable {

    final NoteListFragment fragment;

    final String notebookName;

    JoinedNotebookRunnable(NoteListFragment noteListFragment, String notebookName) {
        this.fragment = noteListFragment;
        this.notebookName = notebookName;
    }

    @Override
    public void run() {
        // Exits when detached, since the message is built from the fragment's activity.
        if (!this.fragment.isAttachedToActivity()) {
            return;
        }
        // Both action arguments are null, so the snackbar only shows the formatted message.
        SnackbarUtil.showSnackbarWithAction(this.fragment.bannerContainer, this.fragment.mActivity.getString(R.string.joined_notebook_x, this.notebookName), null, null, 0);
    }
}
