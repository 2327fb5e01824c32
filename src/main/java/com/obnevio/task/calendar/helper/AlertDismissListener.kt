/*
 * Turns the button id left by the click listeners into the caller's result when the dialog closes.
 * Negative gives BUTTON_NEGATIVE (-2). Positive gives 1. Anything else, such as no click, gives
 * -1.
 */
package com.obnevio.task.calendar.helper

import android.content.DialogInterface
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

class AlertDismissListener(
    private val selection: Ref.IntRef,
    private val continuation: CancellableContinuation<Int>
): DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        when(selection.element) {
            DialogInterface.BUTTON_NEGATIVE -> {
                continuation.resume(DialogInterface.BUTTON_NEGATIVE)
            }

            DialogInterface.BUTTON_POSITIVE -> {
                // The value passed on is 1, not the BUTTON_POSITIVE constant (-1). Callers have to
                // compare against 1.
                continuation.resume(1)
            }

            else -> {
                continuation.resume(-1)
            }
        }
    }
}
