/*
 * Completion action that tells the note fragment to upload its next attachment each time it runs.
 */
package com.evernote.ui;

import io.reactivex.functions.Action;

class NewNoteRefreshTask implements Action {
    final NewNoteFragment fragment;

    NewNoteRefreshTask(NewNoteFragment newNoteFragment) {
        this.fragment = newNoteFragment;
    }

    @Override
    public void run() {
        this.fragment.uploadNextAttachment();
    }
}
