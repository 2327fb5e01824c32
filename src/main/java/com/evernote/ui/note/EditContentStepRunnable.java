/*
 * Posted by EditContentClickListener; when run, it moves focus to the content of the fragment that
 * the listener holds.
 */
package com.evernote.ui.note;

public final class EditContentStepRunnable implements Runnable {

    public final EditContentClickListener listener;

    public EditContentStepRunnable(EditContentClickListener onClickListener) {
        this.listener = onClickListener;
    }

    @Override
    public final void run() {
        CeNoteFragment.focusContent(this.listener.fragment);
    }
}
