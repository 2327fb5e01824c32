package com.evernote.ui.helper


/**
 * The result of getting the recipients of a note.
 *
 * [recipientsResolvedByUserId] maps from a user ID to a [NoteListCursor.ShareRecipient] object.
 *
 * [unresolvedRecipients] holds the [NoteListCursor.ShareRecipient] objects that are not resolved yet.
 */
data class GetRecipientsOfNoteResult(
        val recipientsResolvedByUserId: Map<Int, NoteListCursor.ShareRecipient>,
        val unresolvedRecipients: Map<Long, NoteListCursor.ShareRecipient>
)
