/*
 * Shows a non-cancelable sync progress dialog at 80% of screen width. The dialog, its inflated
 * view and its progress bar are built on the first call, then reused on later ones.
 */
package com.obnevio.cyrilin.excerpt.fragment

import android.view.LayoutInflater
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.obnevio.R
import kotlin.math.roundToInt

/**
 * 显示同步笔记对话框
 */
fun EMExcerptSyncFragment.showSyncStateDialog() {
    // Later calls skip the build and just show the cached dialog again, so syncProgressBar keeps
    // pointing at the same view.
    if (syncStateDialog == null) {
        val builder = AlertDialog.Builder(mActivity, R.style.style_color_fff_corner_24)
        syncStateView = LayoutInflater.from(mActivity)
                .inflate(R.layout.layout_dialog_cyrilin_state_sync, null, false)
        syncProgressBar = syncStateView?.findViewById<ProgressBar>(R.id.widget_progress_sync)
        builder.setView(syncStateView)
        builder.setCancelable(false)
        builder.setOnCancelListener(ExcerptSyncCancelListener(this))
        syncStateDialog = builder.create()
    }
    syncStateDialog?.show()
    syncStateDialog?.setCanceledOnTouchOutside(false)
    val windowAttributes = syncStateDialog?.window?.attributes
    // Width is 80% of the screen width, rounded: a 1080 px screen gives 864 px.
    windowAttributes?.width = (resources.displayMetrics.widthPixels * 0.8F).roundToInt()
    syncStateDialog?.window?.attributes = windowAttributes
}
