package com.evernote.ui;

import actions.ActionRunnable;

/**
 * Action that calls uploadNextAttachment on the fragment when run.
 */
class NewNoteRefreshTask implements ActionRunnable {
    final NewNoteFragment fragment;

    NewNoteRefreshTask(NewNoteFragment newNoteFragment) {
        this.fragment = newNoteFragment;
    }

    @Override
    public void run() {
        this.fragment.uploadNextAttachment();
    }
}
