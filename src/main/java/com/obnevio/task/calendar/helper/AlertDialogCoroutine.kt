/*
 * Shows an alert dialog and suspends until it is dismissed, then returns a code for the button the
 * user pressed. The button listeners write the clicked button id into one shared Ref.IntRef.
 * AlertDismissListener reads that holder on dismiss and resumes the continuation. Cancelling the
 * coroutine dismisses the dialog.
 */
package com.obnevio.task.calendar.helper

import android.app.Activity
import com.evernote.util.DialogFactory
import com.obnevio.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun showAlertDialogCoroutine(context: Activity, cancelable : Boolean, message : String, showNegativeButton : Boolean, negativeBtnStr : String?,  showPositiveButton : Boolean, positionBtnStr : String?) : Int =
    suspendCancellableCoroutine { continuation ->
        val selection = Ref.IntRef()
        val builder = DialogFactory.createPaddedDialogBuilder(context)
        builder.setCancelable(cancelable)
        builder.setMessage(message)
        if (showNegativeButton) {
            builder.setNegativeButton(
                if (negativeBtnStr.isNullOrEmpty()) context.getString(R.string.cancel) else negativeBtnStr,
                NegativeButtonListener(selection)
            )
        }
        if (showPositiveButton) {
            builder.setPositiveButton(
                if (positionBtnStr.isNullOrEmpty()) context.getString(R.string.schedule_confirm) else positionBtnStr,
                PositiveButtonListener(selection)
            )
        }
        builder.setOnDismissListener(AlertDismissListener(selection, continuation))
        val dialog = builder.show()
        // This is registered after show(), so the dialog it closes always exists.
        continuation.invokeOnCancellation { dialog.dismiss() }
    }
