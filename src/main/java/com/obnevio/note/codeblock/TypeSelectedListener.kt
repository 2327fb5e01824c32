/*
 * Handles a chosen type string: shows it in the text view, if there is one, then dismisses the
 * menu dialog.
 */
package com.obnevio.note.codeblock

import android.widget.TextView

class TypeSelectedListener(private val typeTextView: TextView?, private val dialog: CodeBlockMenuDialog) : (String) -> Unit {
    override fun invoke(newType: String) {
        typeTextView?.text = newType
        dialog.dismiss()
    }
}
