/*
 * Calls duplicateNote with the fields of the wrapped ScheduledNoteUpdate.
 */
package com.evernote.ui.note

internal class PostedNoteUpdate(private val update: ScheduledNoteUpdate) : Runnable {
    override fun run() {
        update.noteFragment.duplicateNote(update.noteGuid, update.isCopy, update.title, update.notebookGuid, update.extra)
    }
}
