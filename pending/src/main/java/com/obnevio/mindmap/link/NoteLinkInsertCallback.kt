/*
 * Handles a picked note search result: it records a link insert on the dialog, builds a note view
 * URI from the note guid, and inserts that URI as a "note" link under the note title.
 */
package com.obnevio.mindmap.link

import com.evernote.publicinterface.EvernoteLinks
import com.evernote.task.model.TaskNoteSearchInfo
import com.evernote.util.AccountUtils

internal class NoteLinkInsertCallback(
    private val insertLinkDialog: MindMapLinkDialogs.InsertLinkDialog
) : Function1<TaskNoteSearchInfo, Unit> {
    override fun invoke(it: TaskNoteSearchInfo) {
        insertLinkDialog.trackLinkInsert(true)
        val url = EvernoteLinks.buildNoteViewUriForAccount(
            AccountUtils.accountManager().i(),
            it.noteGuid,
            ""
        ).toString()
        insertLinkDialog.callInsertLink("note", url, it.noteTitle)
    }
}
