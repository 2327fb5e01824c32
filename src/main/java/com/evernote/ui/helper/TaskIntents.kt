package com.evernote.ui.helper

import android.content.Intent
import com.evernote.client.Account2
import com.evernote.publicinterface.EvernoteLinks

/** Intents that hand a note of a list to a task app. */
object TaskIntents {

    /**
     * The intent of Motorola's Taskify ("com.motorola.blur.tasks.ACTION_NEW_TASKIFY", the action
     * Evernote.isMotorolaTasksSupported checks) for the note at position of the list: the note's
     * title as the subject, the link that opens the note as the text and data, and for a note of a
     * linked notebook that notebook's guid under LINKED_NOTEBOOK_GUID.
     */
    @JvmStatic
    fun createTaskIntent(account: Account2, cursor: NoteListCursor?, position: Int, linkedNotebookGuid: String?): Intent {
        val intent = Intent("com.motorola.blur.tasks.ACTION_NEW_TASKIFY")
        if (cursor == null) {
            return intent
        }
        val noteGuid = cursor.getString(position, 0)
        intent.putExtra(Intent.EXTRA_SUBJECT, cursor.getTitle(position))
        if (noteGuid != null) {
            val link = EvernoteLinks.buildNoteViewUriForAccount(account, noteGuid, null)
            intent.data = link
            intent.putExtra(Intent.EXTRA_TEXT, link.toString())
        }
        if (linkedNotebookGuid != null) {
            intent.putExtra("LINKED_NOTEBOOK_GUID", linkedNotebookGuid)
        }
        return intent
    }
}
