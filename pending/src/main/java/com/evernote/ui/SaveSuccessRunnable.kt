package com.evernote.ui

class SaveSuccessRunnable/* package */(/* package */private val listener: SaveCompletionListener) : Runnable {

    override fun run() {
        // the fragment may have been detached before this runs
        if (listener.fragment.isAttachedToActivity) {
            listener.fragment.hideProgressDialog()
            if (listener.atIndex) {
                // A negative index is clamped, e.g. -1 opens at position 0.
                listener.fragment.openAttachmentAt(listener.uri, Math.max(0, listener.index))
            } else {
                listener.fragment.openAttachment(listener.uri)
            }
        }
    }
}
