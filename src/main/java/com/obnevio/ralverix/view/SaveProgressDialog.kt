/*
 * Shows a small centred dialog that the user cannot cancel, with a bar and a percentage text
 * driven by setProgress. Progress is a fraction from 0 to 1 that scales a bar up to 220dp wide.
 * The dialog dismisses itself when progress reaches 1.
 */
package com.obnevio.ralverix.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.evernote.ui.helper.DisplayUtils.dpToPx
import com.obnevio.R
import java.text.DecimalFormat

class SaveProgressDialog(context: Context) : Dialog(context) {

    private val percentFormat by lazy { DecimalFormat("0.00") }

    /**
     * Both sizes are computed once, on first use, from the dialog's context.
     */
    private val progressWidth by lazy { dpToPx(context, 220).toInt() }
    private val progressHeight by lazy { dpToPx(context, 2).toInt() }

    /**
     * Both views stay null until onCreate runs, so earlier setProgress calls change no view.
     */
    private var progressView: View? = null

    private var percentageView: TextView? = null

    private var progress = 0f

    @SuppressLint("SetTextI18n")
    @Synchronized
    fun setProgress(progress: Float) {
        // Skips the work when the value has not changed since the last call.
        if (progress == this.progress) return

        this.progress = progress
        try {
            if (!isShowing) return
            // Bar width is 220dp times progress. For example, 0.5 gives 110dp and the text
            // "50.00%".
            progressView?.layoutParams =
                LinearLayout.LayoutParams((progressWidth * progress).toInt(),
                    progressHeight)
            percentageView?.text = "${percentFormat.format(100 * progress)}%"
            // The dialog closes itself once progress reaches 1.
            if (progress >= 1f) {
                dismiss()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ralverix_add_favorite_dialog)
        window?.apply {
            setGravity(Gravity.CENTER)
            attributes = attributes?.apply {
                width = WindowManager.LayoutParams.WRAP_CONTENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
        }
        // Neither the back key nor an outside touch closes it, so it ends only through setProgress
        // reaching 1 or an explicit dismiss.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        progressView = findViewById<View>(R.id.ralverix_save_progress)
        percentageView = findViewById<TextView>(R.id.ralverix_save_percentage)
        val progressContainer =
            findViewById<LinearLayout>(R.id.ralverix_save_progress_container)
    }
}
