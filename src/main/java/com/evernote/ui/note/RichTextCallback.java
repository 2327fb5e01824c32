/*
 * An editable callback for the rich text composer that asks the fragment to generate the note
 * summary once the composer reports completion.
 */
package com.evernote.ui.note;

import com.evernote.note.composer.richtext.RichTextComposerCe;

class RichTextCallback implements RichTextComposerCe.EditableCallback {
    final CeNoteFragment fragment;

    RichTextCallback(CeNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete() {
        this.fragment.generateSummary();
    }
}
