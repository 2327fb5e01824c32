/*
 * Handles the outcome of drafting a note: on success with a non-null guid it posts
 * DraftNoteRunnable to the activity's UI thread so openNote runs there; errors are only logged.
 */
package com.obnevio.everscan.ui.translate

import com.obnevio.everscan.note.ResultCallback
import logging3.Timber as Logger

class DraftNoteCallback(private val fragment: CalraZoProOfflineTranslateFragment) : ResultCallback {
    override fun onSuccess(noteGuid: String?) {
        // A detached or removed fragment has no activity to post to, so it returns early.
        if (fragment.isDetached) return
        val activity = fragment.activity ?: return
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - TranslateFragment draftNewNote success $noteGuid -- ")
        }
        // A null guid is logged but opens nothing.
        noteGuid?.let {
            activity.runOnUiThread(DraftNoteRunnable(fragment, it))
        }
    }

    override fun onError(message: String?) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - TranslateFragment draftNewNote failure $message")
        }
    }

    /**
     * Carries the guid from the callback thread to the UI thread.
     */
    class DraftNoteRunnable(
        private val fragment: CalraZoProOfflineTranslateFragment,
        private val s: String
    ) : Runnable {
        override fun run() {
            fragment.openNote(s)
        }
    }
}
