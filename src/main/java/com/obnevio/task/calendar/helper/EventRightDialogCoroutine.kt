/*
 * Shows a bottom-anchored permission picker and suspends until it closes, then resumes with the
 * chosen EventRight. The variable currentRight holds the selection. The handle lambda updates it
 * and moves the trailing check mark. Each row's click listener calls handle, then dissmis. The
 * dismiss listener is the only place the coroutine resumes, so every way of closing the dialog
 * returns the last selection. That includes a row tap, the back key or coroutine cancellation.
 */
package com.obnevio.task.calendar.helper

import android.app.Dialog
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.task.calendar.common.EventRight
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

internal suspend fun showEventRightDialog(defaultRight: EventRight): EventRight =
    suspendCancellableCoroutine { continuation ->
    var currentRight = defaultRight
    val activity = AccountUtils.visibility().getCurrentActivity()
    val dialog = Dialog(activity, R.style.event_right_dialog).apply {
        setContentView(R.layout.dialog_event_right_layout)

        window?.apply {
            // The attributes are reassigned rather than only mutated so the window applies them,
            // giving a full-width sheet pinned to the bottom of the screen.
            attributes = attributes.apply {
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                width = ViewGroup.LayoutParams.MATCH_PARENT
                gravity = Gravity.BOTTOM
            }
        }
    }

    // Resuming here and not in the click listeners means closing without a tap returns whatever
    // currentRight holds. That is defaultRight if nothing was picked.
    dialog.setOnDismissListener {
        continuation.resume(currentRight)
    }
    // Cancelling the caller closes the dialog. The dismiss listener's resume then fires on an
    // already-cancelled continuation, and suspendCancellableCoroutine ignores it.
    continuation.invokeOnCancellation { dialog.dismiss() }

    val editShareView = dialog.findViewById<TextView>(R.id.tv_event_right_edit_share)
    val shareView = dialog.findViewById<TextView>(R.id.tv_event_right_share)
    val viewView = dialog.findViewById<TextView>(R.id.tv_event_right_view)

    // Only the three listed rows get a check drawable, so handle(EventRight.NONE) clears all check
    // marks and leaves none shown.
    val handle = { right: EventRight ->
        currentRight = right
        editShareView.setCompoundDrawablesRelativeWithIntrinsicBounds(
            R.drawable.ic_event_right_edit_share,
            0,
            if (right == EventRight.EDIT_AND_SHARE) R.drawable.ic_event_right_selected else 0,
            0)
        shareView.setCompoundDrawablesRelativeWithIntrinsicBounds(
            R.drawable.ic_event_right_share,
            0,
            if (right == EventRight.SHAREABLE) R.drawable.ic_event_right_selected else 0,
            0)
        viewView.setCompoundDrawablesRelativeWithIntrinsicBounds(
            R.drawable.ic_event_right_view,
            0,
            if (right == EventRight.READONLY) R.drawable.ic_event_right_selected else 0,
            0)
    }

    // Dismiss after a short delay so the selection is visible; dismiss at once without a decor view
    val dissmis = {
        if (dialog.isShowing) {
            dialog.window?.decorView?.postDelayed(DismissDialogRunnable(dialog), 200)
                ?: dialog.dismiss()
        }
    }

    dialog.findViewById<TextView>(R.id.tv_event_right_none).setOnClickListener {
                handle.invoke(EventRight.NONE)
                dissmis()
    }

    editShareView.setOnClickListener {
                handle.invoke(EventRight.EDIT_AND_SHARE)
                dissmis()
    }

    shareView.setOnClickListener {
                handle.invoke(EventRight.SHAREABLE)
                dissmis()
    }

    viewView.setOnClickListener {
                handle.invoke(EventRight.READONLY)
                dissmis()
    }

    // Marks the incoming default before the dialog appears so the user sees the current right
    // already checked.
    handle.invoke(currentRight)
    dialog.show()

}
