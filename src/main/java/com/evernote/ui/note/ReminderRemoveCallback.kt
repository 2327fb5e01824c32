/*
 * Clears the fragment's reminder dates locally and refreshes the view, then toasts a failure or
 * the caller's messageRes.
 */
package com.evernote.ui.note

import com.evernote.note.Reminder
import com.evernote.util.ToastUtils
import com.obnevio.R

internal class ReminderRemoveCallback(private val fragment: SingleNoteFragment, private val keepTaskOrder: Boolean, private val messageRes: Int) : SingleNoteFragment.ReminderCallback(fragment) {
    override fun onResult(e: Exception?) {
        val reminder: Reminder = fragment.reminder
        // With keepTaskOrder true the note keeps its task order, while the due and completion
        // dates are still cleared, even on failure.
        if (!keepTaskOrder) {
            reminder.taskOrder = null
        }
        reminder.dueDate = null
        reminder.completionDate = null
        fragment.updateReminderView()
        if (e != null) {
            ToastUtils.show(R.string.operation_failed, 1, 0)
            SingleNoteFragment.LOGGER.error("reminder: could not be removed", e)
        } else {
            SingleNoteFragment.LOGGER.debug("reminder removed", null)
            ToastUtils.show(messageRes, 1, 0)
        }
    }
}
