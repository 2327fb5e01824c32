/*
 * Makes the fragment's composer editable, then gives it focus.
 */
package com.evernote.ui.note;

import com.evernote.note.composer.richtext.RichTextComposerCe;

class SetEditableRunnable implements Runnable {
    final CeNoteFragment fragment;

    SetEditableRunnable(CeNoteFragment ceNoteFragment) {
        this.fragment = ceNoteFragment;
    }

    @Override
    public void run() {
        // Focus is requested only from the completion callback, so it happens after the editable
        // change finishes.
        this.fragment.composer.setEditable(true, new RichTextComposerCe.EditableCallback() {
            @Override
            public void onComplete() {
                SetEditableRunnable.this.fragment.composer.requestCeFocus();
            }
        });
    }
}
