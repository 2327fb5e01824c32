/*
 * Asks the user to confirm removing an attendee and suspends until a button is pressed. It resumes
 * with 1 for confirm or 0 for cancel.
 */
package com.obnevio.task.calendar.helper

import android.app.Activity
import com.evernote.util.DialogFactory
import com.obnevio.R
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

internal suspend fun showRemoveAttendeeDialog(context: Activity): Int =
    suspendCancellableCoroutine { continuation ->
    val dialog = DialogFactory.createPaddedDialogBuilder(context).run {
        // With cancel disabled, the back key and outside taps cannot close the dialog. The two
        // buttons or coroutine cancellation are the only exits, so the coroutine never waits on a
        // silent dismiss.
        setCancelable(false)
        setMessage(R.string.schedule_remove_attendee_msg)
        setTitle(R.string.schedule_remove_attendee_title)
        setPositiveButton(R.string.schedule_confirm_remove) { dialog, _ ->
            dialog.dismiss()
            continuation.resume(1)
        }
        setNegativeButton(R.string.schedule_cancel) { dialog, _ ->
            dialog.dismiss()
            continuation.resume(0)
        }
        create()
    }
    dialog.show()
    continuation.invokeOnCancellation { dialog.dismiss() }

}
