/*
 * Text watcher that replaces newlines in the edited text with a replacement, a single space by
 * default.
 */
package com.evernote.ui

import android.text.Editable
import com.evernote.ui.widget.SimpleTextWatcher

class NewlineReplacingWatcher @kotlin.jvm.JvmOverloads constructor(private val replacement: CharSequence = " ") : SimpleTextWatcher() {

    override fun afterTextChanged(editable: Editable) {
        // Each call replaces only the first newline. Because replace makes Android call
        // afterTextChanged again, pasting "a\nb\nc" still ends as "a b c".
        val y = editable.indexOf('\n')
        if (y >= 0) {
            editable.replace(y, y + 1, replacement)
        }
    }

}
