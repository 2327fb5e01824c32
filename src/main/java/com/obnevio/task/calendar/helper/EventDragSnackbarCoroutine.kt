/*
 * Shows a long snackbar with a revoke action and suspends until the user acts or the bar goes
 * away. SnackbarRevokeListener resumes when the action is clicked. SnackbarDismissCallback resumes
 * on a timeout or other dismissal and skips action dismissals, so a revoke click resumes the
 * continuation only once.
 */
package com.obnevio.task.calendar.helper

import android.app.Activity
import com.google.android.material.snackbar.Snackbar as HackedSnackbar
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.obnevio.R
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Returns BUTTON_NEGATIVE when revoke is clicked and 1 when it is dismissed any other way. Both listeners
 * share one continuation.
 */
suspend fun showEventDragSnackbarCoroutine(view: View, message: String, context: Activity): Int =
    suspendCancellableCoroutine { continuation ->
        val snackbar =
            HackedSnackbar.make(view, message, BaseTransientBottomBar.LENGTH_LONG)
        // The action text color comes from a color resource resolved against the given activity.
        snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_ffffffff_11))
        snackbar.setAction(
            context.getString(R.string.event_drag_snackbar_revoke),
            SnackbarRevokeListener(continuation)
        )
        // The callback is added before show(), so it is in place for every dismissal.
        snackbar.addCallback(SnackbarDismissCallback(continuation))
        snackbar.show()
    }
