/*
 * Applies the result of a smart update check on the handler's thread. Matching content only
 * refreshes the note info, and different content reloads the note.
 */
package com.evernote.ui.note

internal class SmartNoteUpdateRefresh(private val task: SmartNoteUpdateTask,
                                      private val sameContent: Boolean) : Runnable {
    override fun run() {
        if (sameContent) {
            task.fragment.refreshNoteInfo()
            // When refreshOnFailure is true, matching content refreshes the info but does not call
            // onNoteUpToDate.
            if (!task.refreshOnFailure) {
                task.fragment.onNoteUpToDate()
            }
        } else {
            task.fragment.reloadNote()
        }
    }
}
