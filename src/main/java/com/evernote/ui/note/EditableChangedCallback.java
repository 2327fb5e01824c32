/*
 * Once the composer's editable callback completes, tells the fragment to generate its summary.
 */
package com.evernote.ui.note;

import com.evernote.note.composer.richtext.RichTextComposerCe;

class EditableChangedCallback implements RichTextComposerCe.EditableCallback {
    final CeNoteFragment fragment;

    EditableChangedCallback(CeNoteFragment ceNoteFragment) {
        this.fragment = ceNoteFragment;
    }

    @Override
    public void onComplete() {
        this.fragment.generateSummary();
    }
}
