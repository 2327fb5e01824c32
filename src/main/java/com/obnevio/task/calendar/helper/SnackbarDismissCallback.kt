package com.obnevio.task.calendar.helper

import com.google.android.material.snackbar.Snackbar as HackedSnackbar
import com.google.android.material.snackbar.BaseTransientBottomBar
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class SnackbarDismissCallback(private val continuation: CancellableContinuation<Int>): BaseTransientBottomBar.BaseCallback<HackedSnackbar?>() {
    override fun onDismissed(transientBottomBar: HackedSnackbar?, event: Int) {
        super.onDismissed(transientBottomBar, event)
        // A timeout or any other dismiss resumes here, with 1. An action dismiss leaves the result to
        // the revoke click.
        when(event) {
            BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_TIMEOUT -> {
                continuation.resume(1)
            }
            BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_ACTION -> Unit
            else -> if (continuation.isActive) continuation.resume(1)
        }

    }
}
