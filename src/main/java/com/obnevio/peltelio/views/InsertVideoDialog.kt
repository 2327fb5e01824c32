/*
 * Dialog that takes an online video link, asks the dispatcher whether it can be used, and inserts
 * it only on a confirmed answer. The text watcher added in bindContent shows a clear button in
 * place of the action view while there is input. It also hides any earlier error on every change,
 * so a stale status never outlives an edit. Cancel opens the note's file attachment before
 * closing.
 */
package com.obnevio.peltelio.views

import android.content.Context
import android.text.Editable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evernote.ui.widget.SimpleTextWatcher
import com.obnevio.R
import com.obnevio.clipper.ClipperClickListener
import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher
import com.obnevio.peltelio.note.PelteLioFragment

class InsertVideoDialog(
        context: Context?,
        commandDispatcher: CeCommandDispatcher?,
        private val noteFragment: PelteLioFragment?
) : FormulaInputDialog(context, commandDispatcher) {

    override fun getInitialText(): String? = ""

    override fun getTitleRes(): Int = R.string.insert_video_title

    override fun getSecondaryTitleRes(): Int = R.string.insert_video_secondary_title

    override fun getHintRes(): Int = R.string.insert_video_hint

    override fun shouldShowSecondaryTitle(): Boolean = true

    override fun bindContent() {
        super.bindContent()
        guideView.visibility = View.VISIBLE
        guideView.setOnClickListener(ClipperClickListener(this, 9))
        val clearView = findViewById<ImageView>(R.id.iv_clear)
        editText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                // A null editable changes neither view but still clears the status.
                if (editable != null) {
                    if (editable.length > 0) {
                        actionView.visibility = View.GONE
                        clearView.visibility = View.VISIBLE
                    } else {
                        actionView.visibility = View.VISIBLE
                        clearView.visibility = View.GONE
                    }
                }
                hideStatus()
            }
        })
        clearView.setOnClickListener {
            editText.setText("")
        }
    }

    /**
     * Acts only while the status is visible: it hides it and drops its click listener, so repeated
     * calls are harmless.
     */
    private fun hideStatus(){
        if (findViewById<TextView>(R.id.status).visibility == View.VISIBLE){
            findViewById<TextView>(R.id.status).visibility = View.GONE
            findViewById<TextView>(R.id.status).setOnClickListener(null)
        }
    }

    override fun onInsert(input: String) {
        // Blank input does nothing. The dispatcher answers asynchronously, and the result goes to
        // onLinkCheckResult with the original text.
        if (input.isEmpty()) return
        commandDispatcher?.queryOnlineVideo(input) { result -> onLinkCheckResult(input, result) }
    }

    /**
     * Only an explicit true inserts and closes. False and null both keep the dialog open and show
     * the invalid-link message in the status view.
     */
    fun onLinkCheckResult(input: String, resultBoolean: Boolean?){
        if (resultBoolean == true){
            hideStatus()
            commandDispatcher!!.insertOnlineVideo(input)
            dismiss()
        } else {
            findViewById<TextView>(R.id.status).visibility = View.VISIBLE
            findViewById<TextView>(R.id.status).text = context.getString(R.string.link_invalid_get_video_walkthrough)
        }
    }

    override fun onCancel() {
        noteFragment?.attachFile()
        dismiss()
    }

    override fun getCancelTextRes(): Int = R.string.insert_video_cancel

    override fun getInsertTextRes(): Int = R.string.insert_video_confirm

    companion object {
        /** The clear button's click: empties the input, as iv_clear's own listener does. */
        @JvmStatic
        fun clearInput(dialog: InsertVideoDialog, view: View) {
            dialog.findViewById<android.widget.EditText>(R.id.edt_insert).setText("")
        }
    }
}
