/*
 * Copies the fragment's note link when run, despite the class name.
 */
package com.evernote.ui.note;

class ReloadRunnable implements Runnable {
    final CeNoteFragment fragment;

    ReloadRunnable(CeNoteFragment ceNoteFragment) {
        this.fragment = ceNoteFragment;
    }

    @Override
    public void run() {
        this.fragment.copyNoteLink();
    }
}
