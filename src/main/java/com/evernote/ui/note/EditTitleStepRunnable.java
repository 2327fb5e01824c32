/*
 * Posted by EditTitleClickListener; when run, it moves focus to the title of the fragment that the
 * listener holds.
 */
package com.evernote.ui.note;

public final class EditTitleStepRunnable implements Runnable {

    public final EditTitleClickListener listener;

    public EditTitleStepRunnable(EditTitleClickListener onClickListener) {
        this.listener = onClickListener;
    }

    @Override
    public final void run() {
        CeNoteFragment.focusTitle(this.listener.fragment);
    }
}
