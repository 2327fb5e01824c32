/*
 * Colors the dialog's insert button with its highlight color while the URL field has text, and
 * with the default color when it is empty.
 */
package com.obnevio.peltelio.views

import android.text.Editable
import com.evernote.ui.widget.SimpleTextWatcher

class UrlTextColorWatcher internal constructor(
        private val dialog: WebBookmarkVideoDialog,
        private val defaultColor: Int
) : SimpleTextWatcher() {
    override fun afterTextChanged(s: Editable?) {
        dialog.insertView.setTextColor(if (s.isNullOrEmpty()) defaultColor else dialog.highlightColor)
    }
}
