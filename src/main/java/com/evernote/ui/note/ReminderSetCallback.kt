/*
 * Applies a newly set reminder date to the fragment's reminder and refreshes its view. On success
 * it logs the change, schedules a reminder notification for new reminders, and broadcasts that
 * reminders changed. On failure it shows a toast and logs the error.
 */
package com.evernote.ui.note

import com.evernote.Evernote
import com.evernote.util.NotificationPrefs
import com.evernote.util.ReminderUtils as ReminderUtil
import com.evernote.util.ToastUtils
import com.obnevio.R
import java.util.Date

internal class ReminderSetCallback(private val fragment: SingleNoteFragment, private val date: Date?, private val isExisting: Boolean) : SingleNoteFragment.ReminderCallback(fragment) {

    override fun onResult(e: Exception?) {
        run {
            val reminder = fragment.reminder
            val date = this.date

            // A null date throws IllegalArgumentException before any reminder field is touched.
            requireNotNull(date) { "Use remove(false) to remove a reminder" }

            // The reminder fields and the view are updated before e is checked, so a failed call
            // still leaves the new date displayed.
            reminder.taskOrder = date
            reminder.dueDate = date
            reminder.completionDate = null
            fragment.updateReminderView()
            Evernote.getAppContext()

            if (e != null) {
                ToastUtils.show(R.string.operation_failed, 1, 0)
                SingleNoteFragment.LOGGER.error("reminder: could not be added", e)
            } else {
                SingleNoteFragment.LOGGER.debug("reminder: added = $isExisting $date", null)

                // A notification is scheduled only when the reminder did not exist before.
                if (!isExisting) {
                    NotificationPrefs.scheduleReminder(fragment.account, fragment.getNoteGuid(), fragment.notesHelper?.getTitle(0), this.date)
                }
                ReminderUtil.notifyRemindersChanged()
            }

        }
    }
}
