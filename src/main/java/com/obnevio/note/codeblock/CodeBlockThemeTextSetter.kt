/*
 * Shows each new theme name in its text view, and does nothing when the view is null.
 */
package com.obnevio.note.codeblock

import android.widget.TextView

class CodeBlockThemeTextSetter internal constructor(
    private val textView: TextView?,
) : (String) -> Unit {

    override fun invoke(newTheme: String) {
        textView?.text = newTheme
    }
}
