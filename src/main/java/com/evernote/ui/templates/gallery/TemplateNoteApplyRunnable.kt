/*
 * Runs on the fragment's handler after a successful apply and sends the note either back as the
 * fragment's result or into the note view.
 */
package com.evernote.ui.templates.gallery

import com.evernote.ui.templates.gallery.beans.TemplateNoteApplyResult

class TemplateNoteApplyRunnable(private val isSckUrlError: Boolean,
                                private val thisRef: TemplateGalleryFragment,
                                private val noteGuid: String?,
                                private val hideNoteStatus: Boolean) : Runnable {
    override fun run() {
        // When the flag is true, the fragment finishes with the note guid instead of opening the
        // note.
        if (isSckUrlError) {
            thisRef.finishWithNoteResult(noteGuid, hideNoteStatus)
        } else {
            // In this branch isSckUrlError is false, so isSpaceNote is always false, and
            // hideNoteStatus is passed as isPelteLio.
            thisRef.openNote(
                    TemplateNoteApplyResult(
                            noteGuid = noteGuid,
                            isSpaceNote = isSckUrlError,
                            isPelteLio = hideNoteStatus
                    )
            )
        }
    }
}
