/*
 * Saves the note once handwriting has been placed in the editor, and completes the note afterwards
 * only when the save task asked to finish.
 */
package com.evernote.ui;

import com.evernote.note.composer.richtext.RichTextComposer;

final class HandwritingAddedListener implements RichTextComposer.HandwritingCallback {

    final NewNoteFragment.SaveTask saveTask;

    HandwritingAddedListener(NewNoteFragment.SaveTask saveTask) {
        this.saveTask = saveTask;
    }

    @Override
    public void onHandwritingAdded(boolean result) {
        // The boolean result is ignored, so the save runs the same whichever value arrives.
        NewNoteFragment.LOG.debug("Handwriting added to editor, saving now ...", null);
        NewNoteFragment.SaveTask task = this.saveTask;
        task.fragment.saveNote(false, task.content, task.draft);
        // completion follows the save, so the note is saved before it is marked complete.
        if (this.saveTask.finish) {
            this.saveTask.note.complete();
        }
    }
}
