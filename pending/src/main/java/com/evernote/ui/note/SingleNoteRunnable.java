/*
 * Reloads the fragment's editor content when run.
 */
package com.evernote.ui.note;

class SingleNoteRunnable implements Runnable {
    final SingleNoteFragment fragment;

    SingleNoteRunnable(SingleNoteFragment singleNoteFragment) {
        fragment = singleNoteFragment;
    }

    @Override
    public void run() {
        fragment.reloadEditorContent();
    }
}
