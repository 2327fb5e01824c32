/*
 * Shows a non-cancelable, centered dialog that reports offline sync progress as a percentage and
 * as a bar whose width scales with it. onCreate inflates the layout and looks up both views, so
 * updateProgress only takes effect after the dialog is created. onOfflineSyncFinished moves itself
 * onto the main thread, dismisses the dialog and shows a success or failure toast.
 */
package com.obnevio.ralverix.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.evernote.ui.helper.DisplayUtils.dpToPx
import logging3.Timber as Logger
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.runOnUiThread

@SuppressLint("SetTextI18n")
class RalveRixOfflineSyncDialog(context: Context) : Dialog(context, R.style.Base_Theme_Evernote_Light_Dialog), AnkoLogger {

    private val maxProgress = 100
    private val barMaxWidthDp = 220
    private val barHeightDp = 2

    private var progressText: TextView? = null
    private var progressBarView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_ralverix_offline_sync)
        window?.apply {
            setGravity(Gravity.CENTER)
        }

        setCanceledOnTouchOutside(false)
        setCancelable(false)

        progressText = findViewById(R.id.ralverix_sync_offline_data_progress)
        progressBarView = findViewById(R.id.ralverix_sync_offline_data_progress_view)
    }

    fun onOfflineSyncFinished(
        success: Boolean
    ) {
        // Off the main thread, the call re-posts itself through the context and returns, so
        // dismiss and the toast run on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            context.runOnUiThread {
                onOfflineSyncFinished(success)
            }
            return
        }
        dismiss()
        if (success) {
            ToastUtils.show(R.string.ever_pen_sync_offline_data_success)
        } else {
            ToastUtils.show(R.string.ever_pen_sync_offline_data_failed)
        }
    }

    fun updateProgress(progress: Int) {
        try {
            // At 100 the method returns early, leaving the text and bar at the last smaller value.
            if (progress == maxProgress) return
            progressText!!.text = "$progress%"
            // Multiplying before dividing keeps integer precision: at 45 the bar is dpToPx(220) *
            // 45 / 100 pixels wide, about 99dp.
            val params = LinearLayout.LayoutParams(
                dpToPx(context, barMaxWidthDp) * progress / maxProgress,
                dpToPx(context, barHeightDp)
            )
            progressBarView!!.layoutParams = params
        } catch (e: Exception) {
            Logger.log(3, null, e, null)
        }
    }
}
