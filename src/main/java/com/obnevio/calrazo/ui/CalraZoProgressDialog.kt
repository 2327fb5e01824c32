/*
 * Shows a modal progress dialog with a title, a body text, a bar whose width follows a percentage,
 * and a percentage label. showProgress stores the title and content, then adds the fragment, so
 * the values are in place when onViewCreated copies them into the views. setProgress resizes the
 * bar and updates the label only while the fragment is added, and it closes the dialog at 100
 * percent or more. If 100 was reached while the fragment was not added, onResume closes the dialog
 * instead.
 */
package com.obnevio.calrazo.ui

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.obnevio.R
import app.ext.dpToPx
import logging3.Timber as Logger

class CalraZoProgressDialog : DialogFragment() {

    private var progressView: View? = null

    private var percentageView: TextView? = null

    private lateinit var mProgressTitleView: TextView

    private lateinit var mProgressContentView: TextView

    /**
     * Full bar width, computed once on first use from the attached context; setProgress scales it
     * by the percentage.
     */
    private val maxWidth by lazy {
        context?.dpToPx(220)
    }

    /**
     * Fixed bar height, passed with every new width in setProgress.
     */
    private val minHeight by lazy {
        context?.dpToPx(2)
    }

    private var title: String = ""
    private var content: String = ""

    /**
     * Last percentage received. setProgress skips values equal to it, and onResume compares it
     * with 100.
     */
    private var progress: Float = 0F

    /**
     * Closes through the state-loss variant so that closing after the activity has saved its state
     * does not throw; any other exception is only logged.
     */
    override fun dismiss() {
        try {
            dismissAllowingStateLoss()
        } catch (e: Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "[EVER_PIN] - calrazo dismiss progress dialog error:" + e.message)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val window = dialog!!.window
        val viewGroup = window!!.findViewById<View>(android.R.id.content) as ViewGroup
        // The content view is used only to build layout params, so the view is not attached to it
        // (false).
        val view = inflater.inflate(R.layout.calrazo_sync_progress_dialog, viewGroup, false)
        // A transparent window with wrap-content size leaves only the inflated layout visible.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[EVER_PIN] - progress dialog onResume!$this")
        }
        try {
            // Covers a 100 percent update that arrived while the fragment was not added, when
            // setProgress stored the value but could not close the dialog.
            if (progress == 100f) {
                dismiss()
                val dialog = getDialog()
                dialog?.dismiss()
            }
        } catch (e: Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "[EVER_PIN] - dismiss dialog failed")
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressView = view.findViewById(R.id.calrazo_sync_audio_progress)
        percentageView = view.findViewById(R.id.calrazo_sync_audio_percentage)
        val progressContainer = view.findViewById<LinearLayout>(R.id.calrazo_sync_audio_progress_container)
        mProgressTitleView = view.findViewById(R.id.calrazo_progress_title)
        mProgressContentView = view.findViewById(R.id.calrazo_progress_content)

        // The title and content come from showProgress, which must run before the view is created.
        mProgressTitleView.text = title
        mProgressContentView.text = content
    }

    @SuppressLint("SetTextI18n")
    @Synchronized
    fun setProgress(percent: Float) {
        if (percent == progress) return
        progress = percent
        try {
            if (isAdded) {
                // Example: with maxWidth 660 and percent 37.5, width is 247.5, and toInt gives a
                // 247-pixel bar.
                val width = maxWidth!! * percent / 100
                val params = LinearLayout.LayoutParams(width.toInt(), minHeight!!)
                progressView?.layoutParams = params
                // With percent 37.5, the label reads "37.5%".
                percentageView?.text = String.format("%.1f", percent) + "%"
                if (percent >= 100f) {
                    dismiss()
                }
            }
        } catch (thr: Throwable) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "[EVER_PIN] - " + "error:" + thr.message)
            }
        }
    }

    fun showProgress(fmg: FragmentManager, title: String, content: String) {
        this.title = title
        this.content = content
        // The tag includes this instance's toString, so each instance is added under its own tag.
        // commitAllowingStateLoss lets the dialog be shown after the state has been saved.
        fmg.beginTransaction().add(this, "TAG_$this").commitAllowingStateLoss()
    }
}
