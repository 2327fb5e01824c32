/*
 * Resumes the waiting coroutine with the EventRight in the shared holder when the dialog closes.
 * The result is null if the holder still holds null.
 */
package com.obnevio.task.calendar.helper

import android.content.DialogInterface
import com.obnevio.task.calendar.common.EventRight
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

class RightDismissListener(private val continuation: CancellableContinuation<EventRight?>, private val selected: Ref.ObjectRef<EventRight?>): DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        continuation.resume(selected.element)
    }
}
