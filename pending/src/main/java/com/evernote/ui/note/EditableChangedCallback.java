package com.evernote.ui.note;

import com.evernote.note.composer.richtext.RichTextComposerCe;

class EditableChangedCallback implements RichTextComposerCe.Callback {
    final CeNoteFragment fragment;

    EditableChangedCallback(CeNoteFragment ceNoteFragment) {
        this.fragment = ceNoteFragment;
    }

    @Override
    public void onDone() {
        // The summary is regenerated only once the editor reports it is done.
        this.fragment.generateSummary();
    }
}
