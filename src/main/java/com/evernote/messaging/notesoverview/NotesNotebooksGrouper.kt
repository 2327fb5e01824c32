/*
 * Splits shared items into a notes group and a notebooks group keyed by their localized labels.
 * The groups are sorted notes-first, and reverseOrder is false, so they are never reversed.
 */
package com.evernote.messaging.notesoverview

import android.content.Context
import messaging.AttachmentType
import com.evernote.messaging.MessageUtil
import com.evernote.messaging.SharedWithMeItem
import com.obnevio.R

internal class NotesNotebooksGrouper(context: Context, messageUtil: MessageUtil) : ThreadGrouper(messageUtil,

        NotesNotebooksComparator(context.getString(R.string.notes), context.getString(R.string.notebooks)),
        false) {

    private val notesLabel = context.getString(R.string.notes)
    private val notebooksLabel = context.getString(R.string.notebooks)

    /**
     * Any type other than NOTE, not only NOTEBOOK, lands in the notebooks group.
     */
    override fun labelFor(item: SharedWithMeItem) = if (item.type == AttachmentType.NOTE) notesLabel else notebooksLabel

    override fun useRawKey() = true
}
