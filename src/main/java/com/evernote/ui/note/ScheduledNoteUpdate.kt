/*
 * Holds duplicateNote arguments; run() defers the call by posting PostedNoteUpdate to the
 * fragment's handler.
 */
package com.evernote.ui.note

internal class ScheduledNoteUpdate(val noteFragment: CeNoteFragment, val noteGuid: String?, val isCopy: Boolean, val title: String?,
                                   val notebookGuid: String?, val extra: String?) : Runnable {

    override fun run() {
        noteFragment.mHandler.post(PostedNoteUpdate(this))
    }
}
