/*
 * Bottom dialog that explains task conversion until the user confirms it: showUnlessKnown either
 * shows it or, when the confirmation flag is already stored in WithoutAccountPrefs, calls onSure
 * at once. Confirming saves that flag, runs onSure and dismisses; closing runs onCancel and
 * dismisses without saving, so the dialog appears again on the next call. Each show, confirm and
 * cancel is reported as a duplicate_convert tracking event.
 */
package com.evernote.task.ui.widget

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.evernote.client.tracker.Tracker
import com.obnevio.R
import com.obnevio.utils.WithoutAccountPrefs
import logging3.Timber as AppLogger

class TaskConvertDialog private constructor(
    context: Context,
    private val onSure: () -> Unit,
    private val onCancel: () -> Unit
) : AppCompatDialog(context) {

    internal fun onSureClick(view: View) {
        // Saved before onSure runs; later showUnlessKnown calls skip the dialog and go straight to
        // onSure.
        WithoutAccountPrefs.putBoolean(context, KEY_HAS_KNOWN_TASK_CONVERT, true)
        onSure()
        trackDuplicateConvert("sure")
        dismiss()
    }

    internal fun onCancelClick(view: View) {
        onCancel()
        trackDuplicateConvert("cancel")
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_task_convert)
        // The close icon counts as a cancel, with the same callback and tracking label.
        findViewById<ImageView>(R.id.iv_close)!!.setOnClickListener {
            onCancelClick(it)
        }
        findViewById<TextView>(R.id.tv_i_know)!!.setOnClickListener { onSureClick(it) }
    }

    override fun onStart() {
        super.onStart()
        // Touches outside do not dismiss, so closing goes through the close icon or the confirm
        // text.
        setCanceledOnTouchOutside(false)
        val window = window
        window?.apply {
            setAttributes(
                attributes?.apply {
                    gravity = Gravity.BOTTOM
                    windowAnimations = R.style.BottomDialog_Animation
                    // This call resolves to the window, not the layout params, giving a
                    // transparent window background behind the full screen layout.
                    setBackgroundDrawableResource(R.color.transparent)
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                }
            )
        }
    }

    companion object {
        private const val KEY_HAS_KNOWN_TASK_CONVERT = "has_known_task_convert"

        fun showUnlessKnown(context: Context, onSure: () -> Unit, onCancel: () -> Unit) {
            if (!WithoutAccountPrefs.getBoolean(
                    context,
                    KEY_HAS_KNOWN_TASK_CONVERT,
                    false
                )
            ) {
                TaskConvertDialog(context, onSure, onCancel).show()
                trackDuplicateConvert("show")
            } else {
                onSure()
            }
        }

        private fun trackDuplicateConvert(label: String) {
            Tracker.trackEvent("task", "duplicate_convert", label, null)
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "\u3010Task\u3011trackEvent: action=duplicate_convert, label=$label")
            }
        }
    }
}
