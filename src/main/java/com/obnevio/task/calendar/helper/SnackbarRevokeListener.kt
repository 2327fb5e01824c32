/*
 * Resumes the snackbar coroutine with BUTTON_NEGATIVE when revoke is tapped. The dismiss callback
 * ignores action dismissals.
 */
package com.obnevio.task.calendar.helper

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.view.View
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class SnackbarRevokeListener(private val continuation: CancellableContinuation<Int>): View.OnClickListener {
    override fun onClick(view: View?) {
        continuation.resume(BUTTON_NEGATIVE)
    }
}
