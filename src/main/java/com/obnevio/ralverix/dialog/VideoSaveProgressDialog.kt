/*
 * Shows a centered, non-cancelable dialog whose bar width and percentage text follow a save
 * progress fraction from 0 to 1. onCreate inflates the layout and binds the views, and setProgress
 * then resizes the bar and rewrites the text. Calls made while the dialog is not showing only
 * record the value. Reaching 1.0 dismisses the dialog and shows the ralverix_save_to_gallery
 * toast.
 */
package com.obnevio.ralverix.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import app.print.ToastUtils2
import com.obnevio.R
import app.ext.dpToPx
import java.text.DecimalFormat

class VideoSaveProgressDialog(context: Context) : Dialog(context) {

    private var progressView: View? = null
    private var percentageView: TextView? = null
    private var progressContainer: LinearLayout? = null

    private val decimalFormat by lazy { DecimalFormat("0.00") }
    /**
     * Bar width at full progress, 220dp in pixels; lazy, so the conversion waits until first use.
     */
    private val widthProvider by lazy { context.dpToPx(220) }
    private val heightProvider by lazy { context.dpToPx(2) }

    private var progress = 0F

    @SuppressLint("SetTextI18n")
    @Synchronized
    fun setProgress(progress: Float) {
        if (progress == this.progress) return
        this.progress = progress
        try {
            // The value -1 is skipped, and the views are only touched while the dialog is showing.
            if (-1F != progress && isShowing) {
                // The width scales with the fraction: at 0.5 the bar is 110dp wide and keeps its
                // 2dp height.
                val lp = LinearLayout.LayoutParams((widthProvider * progress).toInt(), heightProvider)
                progressView?.layoutParams = lp
                // The fraction becomes a percentage with two decimals, so 0.5 shows as "50.00%".
                percentageView?.text = "${decimalFormat.format(progress * 100)}%"
                if (progress >= 1.0F) {
                    dismiss()
                    ToastUtils2.showToast(R.string.ralverix_save_to_gallery)
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ralverix_savevideo_progress_dialog)
        window?.setGravity(Gravity.CENTER)
        window?.attributes?.let {
            it.width = WindowManager.LayoutParams.WRAP_CONTENT
            it.height = WindowManager.LayoutParams.WRAP_CONTENT
            window?.attributes = it
        }
        // Neither the back key nor a touch outside closes the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        progressView = findViewById(R.id.ralverix_save_video_progress)
        percentageView = findViewById(R.id.ralverix_save_video_percentage)
        progressContainer = findViewById(R.id.ralverix_save_video_progress_container)
    }
}
