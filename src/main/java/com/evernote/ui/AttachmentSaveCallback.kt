/*
 * Runs after a new attachment has been added. It counts the attachment's size toward the note,
 * resumes the note, and completes so the Completable chain in AttachmentRunnable ends.
 */
package com.evernote.ui

import com.evernote.note.composer.Attachment
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe

class AttachmentSaveCallback/* package */(/* package */private val runnable: AttachmentRunnable, private val attachment: Attachment) : CompletableOnSubscribe {
    override fun subscribe(emitter: CompletableEmitter) {
        runnable.fragment.addNoteAttachmentSize(attachment.mMime, attachment.mLength)
        runnable.fragment.onResumeNote()
        emitter.onComplete()
    }
}
