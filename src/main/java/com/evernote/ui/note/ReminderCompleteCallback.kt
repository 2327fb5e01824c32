/*
 * Marks the fragment's reminder complete with the current time and refreshes its view, then toasts
 * success or failure according to e.
 */
package com.evernote.ui.note

import com.evernote.util.ToastUtils
import com.obnevio.R
import java.util.Date

internal class ReminderCompleteCallback(private val fragment: SingleNoteFragment) : SingleNoteFragment.ReminderCallback(fragment) {
    override fun onResult(e: Exception?) {
        try {
            // The completion date is written before e is checked, so it stays set locally even
            // when e reports failure.
            fragment.reminder.completionDate = Date()
            fragment.updateReminderView()
            if (e != null) {
                ToastUtils.show(R.string.operation_failed, 1, 0)
                SingleNoteFragment.LOGGER.error("reminder: could not be marked complete", e)
            } else {
                SingleNoteFragment.LOGGER.debug("reminder complete", null)
                ToastUtils.show(R.string.reminder_done, 1, 0)
            }
        } catch (ex: Exception) {
            // Only this catch path dismisses the progress dialog, after logging and before the
            // failure toast.
            SingleNoteFragment.LOGGER.debug("reminder complete error", ex)
            fragment.dismissProgressDialog()
            ToastUtils.show(R.string.operation_failed, 1, 0)
        }
    }
}
