/*
 * Applies a successful reminder add to the fragment's local reminder, refreshes its view and
 * reports it; a failure only toasts and logs.
 */
package com.evernote.ui.note

import com.evernote.note.Reminder
import com.evernote.util.ToastUtils
import com.obnevio.R
import java.util.Date

internal class ReminderAddCallback(private val fragment: SingleNoteFragment, private val date: Date?) : SingleNoteFragment.ReminderCallback(fragment) {
    override fun onResult(e: Exception?) {
        if (e != null) {
            ToastUtils.show(R.string.operation_failed, 1, 0)
            SingleNoteFragment.LOGGER.error("reminder: could not be added", e)
        } else {
            val reminder: Reminder = fragment.reminder
            // The null-date check runs only after success, so a null date throws here instead of
            // updating the reminder.
            if (date == null) {
                throw IllegalArgumentException("Use remove(false) to remove a reminder")
            }
            reminder.taskOrder = date
            // The date becomes the task order only; due and completion dates are cleared.
            reminder.dueDate = null
            reminder.completionDate = null
            fragment.updateReminderView()
            fragment.onReminderAdded()
            ToastUtils.show(R.string.reminder_added, 1, 0)
            SingleNoteFragment.LOGGER.debug("reminder: added ", null)
        }
    }
}
