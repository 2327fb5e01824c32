/*
 * Sets both the task order and the due date of the fragment's reminder to the given date, clears
 * completion and refreshes the view, then logs or reports the outcome.
 */
package com.evernote.ui.note

import com.evernote.note.Reminder
import com.evernote.util.ToastUtils
import com.obnevio.R
import java.util.Date

internal class ReminderDateCallback(private val fragment: SingleNoteFragment, private val date: Date?, private val fromTask: Boolean) : SingleNoteFragment.ReminderCallback(fragment) {
    override fun onResult(e: Exception?) {
        val reminder: Reminder = fragment.reminder
        // This is checked before e, so a null date throws whether or not the operation failed, and
        // the local update below runs in both cases.
        if (date == null) {
            throw IllegalArgumentException("Use remove(false) to remove a reminder")
        }
        reminder.taskOrder = date
        reminder.dueDate = date
        reminder.completionDate = null
        fragment.updateReminderView()
        if (e != null) {
            ToastUtils.show(R.string.operation_failed, 1, 0)
            SingleNoteFragment.LOGGER.error("reminder: could not be added", e)
        } else {
            SingleNoteFragment.LOGGER.debug("reminder: added = " + fromTask + " " + date, null)
            fragment.onReminderAdded()
        }
    }
}
