/*
 * Holds the arguments for a deferred save. When run, it posts a DeferredSaveRun to the fragment's
 * handler, so the save itself runs on that handler's thread.
 */
package com.evernote.ui.note

internal class DeferredSaveTask(val fragment: CeNoteFragment,
                                val noteGuid: String?,
                                val flag: Boolean,
                                val title: String?,
                                val source: String?,
                                val sourceUrl: String?) : Runnable {
    override fun run() {
        fragment.mHandler.post(DeferredSaveRun(this))
    }
}
