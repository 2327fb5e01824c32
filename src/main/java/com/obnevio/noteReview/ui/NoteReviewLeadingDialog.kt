/*
 * Shows note_review_leading_dialog as a full-width sheet pinned to the bottom of the screen, sized
 * to its content. A tap outside it or on its button dismisses it, and a LeadingDialogShowListener
 * that holds this dialog is attached for when it is shown.
 */
package com.obnevio.noteReview.ui

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import android.widget.Button
import com.obnevio.R

class NoteReviewLeadingDialog(context: Context) :
    AlertDialog(context) {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.note_review_leading_dialog)

        window?.apply {
            attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes?.gravity = Gravity.BOTTOM
        }

        setCanceledOnTouchOutside(true)

        findViewById<Button>(R.id.button)?.setOnClickListener {
            dismiss()
        }
        setOnShowListener(LeadingDialogShowListener(this))
    }

}
