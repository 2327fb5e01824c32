/*
 * Orders groups so the notes group comes first, then the notebooks group, then all others by key,
 * ignoring case.
 */
package com.evernote.messaging.notesoverview

import java.util.Comparator

class NotesNotebooksComparator(private val notes: String, private val notebooks: String) : Comparator<MessageAttachmentGroup> {
    override fun compare(a: MessageAttachmentGroup, b: MessageAttachmentGroup): Int {
        val aIsNotes = a.key.equals(notes, true)
        val bIsNotes = b.key.equals(notes, true)
        val aIsNotebooks = a.key.equals(notebooks, true)
        val bIsNotebooks = b.key.equals(notebooks, true)


        // For example, keys "Notes" and "Tags" give -1 at the first branch, and two notes keys
        // reach the alphabetical fallback.
        return when {
            aIsNotes && !bIsNotes -> -1
            bIsNotes && !aIsNotes -> 1
            aIsNotebooks && !bIsNotebooks -> -1
            bIsNotebooks && !aIsNotebooks -> 1

            else -> a.key.compareTo(b.key, true)
        }
    }
}
