/*
 * Reacts to drafting a new note. On success with a non-null id and an attached fragment, it posts
 * openNote to the activity's UI thread; errors are only logged.
 */
package com.obnevio.everscan.ui.translate

import com.obnevio.everscan.note.ResultCallback
import logging3.Timber as Logger

class DraftNoteCallback2(private val fragment: TranslateFragment) : ResultCallback {

    class DraftSuccessRunnable(private val fragment: TranslateFragment, private val noteId: String) : Runnable {
        override fun run() {
            fragment.openNote(noteId)
        }
    }

    override fun onSuccess(noteId: String?) {
        if (!fragment.isDetached) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[SCAN_PEN] - TranslateFragment draftNewNote success $noteId -- ")
            }
            if (noteId != null) {
                // Nothing opens when activity is null, because runOnUiThread is then skipped.
                fragment.activity?.runOnUiThread(DraftSuccessRunnable(fragment, noteId))
            }
        }
    }

    override fun onError(noteId: String?) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - TranslateFragment draftNewNote failure $noteId")
        }
    }
}
