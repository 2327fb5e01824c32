/*
 * Runs on the fragment's handler after a lock-timeout save: reloads the rich text from the note,
 * leaves edit mode, then releases the lock.
 */
package com.evernote.ui.note

import java.io.IOException

internal class LockTimeoutRunnable(private val callback: LockTimeoutCallback) : Runnable {
    override fun run() {
        try {
            CeNoteFragment.LOG17.debug("lock:handleNoteLockTimeout(): setRichTextFromNote", null)
            // A null attachment manager or resources passes null attachments.
            callback.noteFragment.setRichTextFromNote(callback.noteFragment.attachmentManager?.resources?.let { callback.noteFragment.createAttachments(it) }, false)
        } catch (e: IOException) {
            CeNoteFragment.LOG17.error("lock:failed to exit edit mode", e)
        }

        // An IOException from the reload is only logged; exit and release still run.
        callback.noteFragment.exitEditMode()
        callback.releaseNoteLock()
    }
}
