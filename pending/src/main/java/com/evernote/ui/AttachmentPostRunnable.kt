package com.evernote.ui

import com.evernote.note.composer.Attachment

class AttachmentPostRunnable internal constructor(private val mRunnable: AttachmentRunnable, private val mAttachment: Attachment) : Runnable {

    override fun run() {
        // Only posted for replacements, so existing is set. Sizes move only when the swap
        // succeeded.
        if (mRunnable.fragment.composer.replaceAttachment(mRunnable.existing!!, mAttachment)) {
            mRunnable.fragment.addNoteAttachmentSize2(mAttachment.mime, mAttachment.length)
            mRunnable.fragment.minusAttachmentSize(mRunnable.existing.mime, mRunnable.oldSize)
            mRunnable.fragment.touchLastActivity()
        }
    }
}
