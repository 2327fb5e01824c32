/*
 * Bottom-anchored text input dialog that subclasses fill in. onCreate sets the shared layout and
 * stretches the window to full width at the bottom with a transparent background. It then calls
 * bindContent, which reads the titles, button texts, hint and initial text from the abstract
 * getters and wires the buttons. The insert button passes the field's current text to onInsert
 * through the companion's onConfirmClick.
 */
package com.obnevio.peltelio.views

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.StringRes
import com.obnevio.R
import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher

abstract class FormulaInputDialog(
    context: Context?,
    protected val commandDispatcher: CeCommandDispatcher?
) : Dialog(context,
    R.style.PelteLioFontStyleBottomDialog
) {
    companion object {
        const val VISIBLE: Int = View.VISIBLE

        /** The insert button's click: hands the typed text to the dialog's onInsert. */
        fun onConfirmClick(dialog: FormulaInputDialog, view: View?) = dialog.onInsert(dialog.editText.text.toString())
    }

    /**
     * Each view is looked up on first access and then cached for the dialog's lifetime.
     */
    protected val editText by lazy { findViewById<EditText>(R.id.edt_insert) }
    protected val guideView by lazy { findViewById<TextView>(R.id.tv_guide) }
    protected val actionView by lazy { findViewById<TextView>(R.id.tv_action) }
    private val cancelView by lazy { findViewById<TextView>(R.id.cancel) }
    private val insertView by lazy { findViewById<TextView>(R.id.insert) }
    private val titleView by lazy { findViewById<TextView>(R.id.tv_title) }
    private val secondaryTitleView by lazy { findViewById<TextView>(R.id.tv_secondary_title) }
    private val secondaryTitleLayout by lazy { findViewById<RelativeLayout>(R.id.rl_secondary_title) }

    @StringRes
    abstract fun getTitleRes(): Int

    @StringRes
    abstract fun getCancelTextRes(): Int

    @StringRes
    abstract fun getInsertTextRes(): Int

    @StringRes
    abstract fun getHintRes(): Int

    /**
     * Null leaves the field empty; otherwise the text is shown with the cursor placed after its
     * last character.
     */
    abstract fun getInitialText(): String?

    abstract fun shouldShowSecondaryTitle(): Boolean

    /**
     * Returning -1 hides the secondary title even when shouldShowSecondaryTitle returns true.
     */
    @StringRes
    abstract fun getSecondaryTitleRes(): Int

    open fun onCancel() {}
    abstract fun onInsert(text: String)

    /**
     * An override must call this, or the texts stay unset and none of the buttons get listeners.
     */
    @CallSuper
    protected open fun bindContent() {
        titleView.setText(getTitleRes())
        cancelView.setText(getCancelTextRes())
        insertView.setText(getInsertTextRes())
        editText.setHint(getHintRes())

        getInitialText()?.let {
            editText.setText(it)
            editText.setSelection(it.length)
        }

        if (shouldShowSecondaryTitle() && getSecondaryTitleRes() != -1) {
            secondaryTitleLayout.visibility = View.VISIBLE
            secondaryTitleView.setText(getSecondaryTitleRes())
        } else {
            secondaryTitleLayout.visibility = View.GONE
        }
        // The action link is shown only for InsertVideoDialog instances, and its click just
        // dismisses the dialog.
        actionView.visibility =
            if (this is InsertVideoDialog) VISIBLE else View.GONE
        actionView.setOnClickListener {
            dismiss()
        }

        // Cancel runs onCancel and then dismisses. Insert does not dismiss, so closing after an
        // insert is up to onInsert.
        cancelView.setOnClickListener {
            onCancel()
            dismiss()
        }
        insertView.setOnClickListener { onConfirmClick(this, it) }
        // Focus the input and open the soft keyboard once the dialog is shown
        editText.postDelayed({
            editText.requestFocus()
            val inputMethodManager =
                editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(editText, 0)
        }, 200)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_base_input)
        // With no window the layout settings are skipped, but content is still bound.
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.BottomDialog_Animation)
            setBackgroundDrawableResource(android.R.color.transparent)
            attributes = attributes?.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
        }
        // Runs after setContentView so the lazy lookups find the views in the dialog layout.
        bindContent()
    }
}
