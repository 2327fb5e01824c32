/*
 * Shows an EventOperationDialog and suspends until its callback reports an Int choice, which
 * becomes the return value. The title depends on whether this is a delete and on optionItem.
 * Cancelling the coroutine dismisses the dialog.
 */
package com.obnevio.task.calendar.helper

import android.app.Activity
import com.obnevio.R
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import app.dialog2.EventOperationDialog

internal suspend fun showOperationDialog(delete: Boolean, optionItem: Int, context: Activity,
        showTips: Boolean): Int = suspendCancellableCoroutine { continuation ->
    val title = when {
        // For deletes, optionItem 0 picks the single-event delete title, and any other value picks
        // the repeat-delete title.
        delete -> if (optionItem == 0) {
            R.string.schedule_delete_dialog_title
        } else {
            R.string.schedule_delete_repeat_dialog_title
        }
        else -> R.string.schedule_change_repeat_dialog_title
    }
    // Tips can appear only for change operations; a delete hides them regardless of showTips.
    val tipsVisible = delete.not() && showTips
    val dialog = EventOperationDialog(context, title, optionItem, tipsVisible) {
        continuation.resume(it)
    }
    dialog.show()
    continuation.invokeOnCancellation { dialog.dismiss() }
}
