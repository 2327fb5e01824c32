package com.obnevio.everscan.ui.translate

import com.obnevio.everscan.note.ResultCallback
import logging3.Timber as Logger

class DraftNoteCallback(private val fragment: CalraZoProOfflineTranslateFragment) : ResultCallback {
    override fun onSuccess(noteGuid: String?) {
        // requireActivity below throws once the fragment has no activity, so a detached fragment
        // returns early.
        if (fragment.isDetached) return
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - TranslateFragment draftNewNote success $noteGuid -- ")
        }
        // A null guid opens nothing.
        noteGuid?.let {
            // runOnUiThread runs the Runnable at once on the UI thread, otherwise it queues it
            // there.
            fragment.requireActivity().runOnUiThread(DraftNoteRunnable(fragment, it))
        }
    }

    override fun onError(message: String?) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - TranslateFragment draftNewNote failure $message")
        }
    }

    class DraftNoteRunnable(
        private val fragment: CalraZoProOfflineTranslateFragment,
        private val s: String
    ) : Runnable {
        override fun run() {
            fragment.openNote(s)
        }
    }
}
