/*
 * Shows each new language name in its text view, and does nothing when the view is null.
 */
package com.obnevio.note.codeblock

import android.widget.TextView

class CodeBlockLanguageTextSetter internal constructor(
    private val textView: TextView?,
) : (String) -> Unit {

    override fun invoke(newLanguage: String) {
        textView?.text = newLanguage
    }
}
