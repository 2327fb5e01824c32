/*
 * Replaces an existing attachment in the composer with a new one. Only when the replacement
 * succeeds does it move the note's size count from the old attachment to the new one and resume
 * the note.
 */
package com.evernote.ui

import com.evernote.note.composer.Attachment

class AttachmentPostRunnable internal constructor(private val mRunnable: AttachmentRunnable, private val mAttachment: Attachment) : Runnable {

    override fun run() {
        // existing is non-null here, because AttachmentRunnable posts this only when it has one.
        if (mRunnable.fragment.composer.replaceAttachment(mRunnable.existing!!, mAttachment)) {
            mRunnable.fragment.addNoteAttachmentSize(mAttachment.mMime, mAttachment.mLength)
            mRunnable.fragment.minusNoteAttachmentSize(mRunnable.existing.mMime, mRunnable.oldSize)
            mRunnable.fragment.onResumeNote()
        }
    }
}
