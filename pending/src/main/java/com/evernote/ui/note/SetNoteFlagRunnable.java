/*
 * Sets the fragment's note-state flag to true when run.
 */
package com.evernote.ui.note;

class SetNoteFlagRunnable implements Runnable {
    final SingleNoteFragment fragment;

    SetNoteFlagRunnable(SingleNoteFragment singleNoteFragment) {
        fragment = singleNoteFragment;
    }

    @Override
    public void run() {
        fragment.noteState.flag = true;
    }
}
