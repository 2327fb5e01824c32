/*
 * Builds the removal-progress dialog for EMExcerptRemoveFragment on the first call only. It keeps
 * the inflated view, the progress bar and the dialog in the fragment's fields. On every call it
 * then shows the dialog at 80% of the screen width.
 */
package com.obnevio.cyrilin.excerpt.fragment

import android.view.LayoutInflater
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.obnevio.R
import kotlin.math.roundToInt

private fun EMExcerptRemoveFragment.showRemoveStateDialog() {
    // Later calls reuse the cached dialog, so the progress bar field keeps pointing into the
    // dialog that is shown.
    if (removeStateDialog == null) {
        val builder = AlertDialog.Builder(
            mActivity,
            R.style.style_color_fff_corner_24
        )
        removeStateView =
            LayoutInflater.from(mActivity)
                .inflate(R.layout.layout_dialog_cyrilin_state_remove, null, false)
        removeProgressBar =
            removeStateView?.findViewById(R.id.widget_progress_remove) as ProgressBar?
        builder.setView(removeStateView)
        // Back-press and touch cancels are blocked, so the listener runs only when cancel() is
        // called in code.
        builder.setCancelable(false)
        builder.setOnCancelListener(
            ExcerptRemoveCancelListener(this)
        )
        removeStateDialog = builder.create()
    }
    removeStateDialog?.apply {
        show()
        setCanceledOnTouchOutside(false)
        var windowLayoutParams = window?.attributes
        // For example, a screen 1080 pixels wide gives a dialog 1080 × 0.8 = 864 pixels wide.
        windowLayoutParams?.width =
            (resources.displayMetrics.widthPixels * 0.8f).roundToInt()
        window?.attributes = windowLayoutParams
    }
}
