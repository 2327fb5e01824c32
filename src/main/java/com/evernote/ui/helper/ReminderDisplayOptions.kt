/*
 * Reminder list view settings; defaults sort by notebook and hide upcoming and completed
 * reminders.
 */
package com.evernote.ui.helper


data class ReminderDisplayOptions(
    val sort: NoteListCursor.SortOrder = NoteListCursor.SortOrder.BY_REMINDER_NOTEBOOK,
    val showUpcoming: Boolean = false,
    val showCompleted: Boolean = false
)
