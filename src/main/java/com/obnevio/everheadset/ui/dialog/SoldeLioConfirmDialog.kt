/*
 * Shows a full-screen confirmation dialog whose message, button texts and callback come from a
 * Builder. Builder.build() hands the builder itself to the private constructor. onCreateView then
 * picks the two-button or single-button row from negativeText and binds the texts and listeners,
 * and onActivityCreated widens the window. The positive, single-confirm and backdrop clicks run
 * the callback and close the dialog, while a recreated instance closes itself in onCreate.
 */
package com.obnevio.everheadset.ui.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.obnevio.R

/**
 * Created through Builder.build(), which passes the builder holding the texts and callback. The
 * no-arg constructor is used by the framework when it recreates the dialog.
 */
class SoldeLioConfirmDialog private constructor(
    private val builder: Builder
) : DialogFragment() {

    constructor() : this(Builder())

    companion object {
        const val STYLE_DEFAULT = 0

        /** The secondary button's (and the backdrop's) click, as the dialog's own listener handles it. */
        @JvmStatic
        fun onSecondaryClick(dialog: SoldeLioConfirmDialog, view: View) = dialog.onSecondaryClick(view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.recommend_feature_dialog_style)
        // A recreated dialog has lost its texts and callback, so it is closed.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val fragmentView = inflater.inflate(R.layout.dialog_headphone_confirm, container)
        val message = fragmentView.findViewById<TextView>(R.id.message)
        val negative = fragmentView.findViewById<TextView>(R.id.negative)
        val positive = fragmentView.findViewById<TextView>(R.id.positive)
        val confirm1 = fragmentView.findViewById<ConstraintLayout>(R.id.confirm1)
        val confirm2 = fragmentView.findViewById<TextView>(R.id.confirm2)

        // Two-button layout when a negative text is set, otherwise a single confirm button
        val canSelect = TextUtils.isEmpty(builder.negativeText).not()
        // Example: a negativeText of "" makes canSelect false, so confirm1 is hidden and confirm2
        // alone is shown, labelled with positiveText.
        confirm1.visibility = if (canSelect) View.VISIBLE else View.GONE
        confirm2.visibility = if (canSelect) View.GONE else View.VISIBLE

        negative.setOnClickListener { onNegativeClick(it) }
        positive.setOnClickListener { onPositiveClick(it) }
        confirm2.setOnClickListener { onSecondaryClick(it) }

        // A click on the root view itself, outside the buttons, is handled the same way as the
        // single confirm button.
        fragmentView.setOnClickListener { onSecondaryClick(it) }
        message.text = builder.message
        positive.text = builder.positiveText
        negative.text = builder.negativeText
        confirm2.text = builder.positiveText
        return fragmentView
    }


    fun onPositiveClick(view: View) {
        // With no callback set, the ?. call skips it and the dialog only closes.
        builder.callback?.invoke()
        dismissAllowingStateLoss()
    }

    internal fun onNegativeClick(view: View) {
        builder.callback
        dismissAllowingStateLoss()
    }

    private fun onSecondaryClick(view: View) {
        builder.callback?.invoke()
        dismissAllowingStateLoss()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The window is null when no dialog is being shown, and then the sizing step is skipped.
        dialog?.window?.let {
            val layoutParams = it.attributes
            // Both sizes are set to MATCH_PARENT so the window covers the screen, and the
            // attributes are assigned back so the window applies the change.
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
            it.attributes = layoutParams
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The defaults are empty texts and no callback, which is what an instance made by the no-arg
     * constructor gets.
     */
    class Builder {
        var message = ""
        var negativeText = ""
        var positiveText = ""
        var callback: (() -> Unit)? = null

        /**
         * The builder is passed by reference, so field changes made after build() but before the
         * view is created still appear in the dialog.
         */
        fun build(): SoldeLioConfirmDialog {
            return SoldeLioConfirmDialog(this)
        }
    }

}
