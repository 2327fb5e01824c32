/*
 * Shows the progress of an offline data sync in a dialog that the user cannot cancel, as a
 * percentage label and a thin bar whose width scales with the percentage. onCreate, which runs on
 * the first show, looks up both views, so updateProgress only draws after that. An earlier call
 * hits the null views and is logged. finishSync reposts itself to the main thread when needed,
 * then dismisses the dialog and shows a success or failure toast.
 */
package com.obnevio.ralverix.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import android.view.View

import com.evernote.util.ToastUtils
import com.obnevio.R

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.runOnUiThread

import logging3.Timber as Logger
import org.jetbrains.anko.dip

@SuppressLint("SetTextI18n")
class OfflineSyncDialog(context: Context) : Dialog(context, R.style.Base_Theme_Evernote_Light_Dialog), AnkoLogger {

    private var progressText: TextView? = null
    private var progressView: View? = null

    private val maxProgress = 100
    /**
     * Width in dp of the bar at full progress. Its height comes from progressBarHeight.
     */
    private val progressBarWidth = 220
    private val progressBarHeight = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_ralverix_offline_sync)

        window?.setGravity(Gravity.CENTER)
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        progressText = findViewById(R.id.ralverix_sync_offline_data_progress)
        progressView = findViewById(R.id.ralverix_sync_offline_data_progress_view)
    }

    fun finishSync(syncSuccess: Boolean) {
        // Make sure it runs on UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The call is re-run on the main thread, and the return keeps the current thread from
            // touching the dialog.
            context.runOnUiThread {
                finishSync(syncSuccess = syncSuccess)
            }
            return
        }

        dismiss()

        if (syncSuccess) {
            ToastUtils.show(R.string.ever_pen_sync_offline_data_success)
        } else {
            ToastUtils.show(R.string.ever_pen_sync_offline_data_failed)
        }
    }

    fun updateProgress(progress: Int) {
        try {

            // At exactly 100 nothing is redrawn, so the label and bar keep the last value drawn,
            // for example 99%.
            if (progress == maxProgress) {
                return
            }

            progressText!!.apply {
                text = "$progress%"
            }

            // Multiplying before dividing keeps integer precision. At density 2, dip(220) is 440,
            // so progress 50 gives 220 px and progress 1 gives 4 px.
            val progressBarWdp = context.dip(progressBarWidth) * progress / maxProgress
            val progressBarHdp = context.dip(progressBarHeight)

            val layoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(progressBarWdp, progressBarHdp)

            progressView!!.layoutParams = layoutParams

        } catch (e: Exception) {
            // Errors here, including null views before onCreate, are logged and not thrown to the
            // caller.
            Logger.log(3, null, e, null)
        }
    }

}
