/*
 * Reports whether the draft has changed. The base listener's check is tried first, and the rich
 * text composer's dirty state is consulted after it.
 */
package com.evernote.ui.note

import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.ui.NewNoteFragment

internal class DraftStateCallback(private val fragment: CeNoteFragment) : NewNoteFragment.ComposerListener(fragment) {

    override fun isContentChanged(): Boolean {
        if (super.isContentChanged()) {
            return true
        }

        CeNoteFragment.LOG.debug("DraftInterface: isContentChanged : mEditTextContent.verifyDirtyState() = true", null)
        // This is reached only when the superclass saw no change. blockingGet stops the calling
        // thread until the composer emits its dirty state.
        return (fragment.composer as RichTextComposerCe).observeDirtyState().blockingGet()
    }
}
