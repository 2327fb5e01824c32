/*
 * Fills the supplied notes list from a freshly refreshed NoteListCursor over the account. It keeps
 * rows whose getGuid equals notebookGuid and whose source URL is missing or not a web URL. Each
 * kept row becomes an EverHubNote built from its section name and subtitle.
 */
package com.obnevio.everhub.viewmodel

import android.util.Patterns
import com.evernote.client.Account2
import com.evernote.ui.helper.NoteListCursor
import com.obnevio.everhub.bean.EverHubNote
import kotlinx.coroutines.CoroutineScope

class LoadNotesSuspendLambda(
    private val account: Account2,
    private val notebookGuid: String,
    private val notes: MutableList<EverHubNote>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        val noteListCursor = NoteListCursor(account)
        try {
        noteListCursor.refresh()
        val resultCount = noteListCursor.count
        // Matches are appended to the caller's list, which is not cleared first.
        for (i in 0 until resultCount) {
            val guid = noteListCursor.getGuid(i)
            if (notebookGuid == guid) {
                val sourceUrl = noteListCursor.getSourceUrl(i)
                // Only notes without a web source URL are collected
                if (sourceUrl.isNullOrEmpty() || !Patterns.WEB_URL.matcher(sourceUrl).matches()) {
                    val noteGuid = noteListCursor.getSectionName(i)
                    val title = noteListCursor.getSubtitle(i)
                    notes.add(EverHubNote(noteGuid, title))
                }
            }
        }
        } finally {
            // Closed even if refresh or a row read throws.
            noteListCursor.close()
        }
    }

}
