package com.evernote.ui

import com.evernote.note.composer.Attachment
import r.a.d_2
import r.a.f_2

class AttachmentSaveCallback/* package */(/* package */private val runnable: AttachmentRunnable, private val attachment: Attachment) : f_2 {
    /**
     * Adds the new attachment's size to the note total and marks activity before completing.
     */
    override fun c(emitter: d_2) {
        runnable.fragment.addNoteAttachmentSize2(attachment.mime, attachment.length)
        runnable.fragment.touchLastActivity()
        emitter.onComplete()
    }
}
