/*
 * Reports the note as changed when the base listener says so; otherwise it asks the rich-text
 * composer for its dirty state.
 */
package com.evernote.ui.note

import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.ui.NewNoteFragment

internal class DraftContentChecker(private val noteFragment: CeNoteFragment) : NewNoteFragment.ComposerListener(noteFragment) {
    override fun isContentChanged(): Boolean {
        if (super.isContentChanged()) {
            return true
        } else {
            CeNoteFragment.LOG17.debug("DraftInterface: isContentChanged : mEditTextContent.verifyDirtyState() = true", null)
            // blockingGet holds the calling thread until the composer emits its dirty state.
            return (noteFragment.composer as RichTextComposerCe).observeDirtyState().blockingGet()
        }
    }
}
