/*
 * Shows a hint TextView only while the watched text is empty, and logs every stage of each edit
 * under the SCAN_PEN tag.
 */
package com.obnevio.everscan.ui

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import logging3.Timber as Logger

class HintTextWatcher(private val hintView: TextView) : TextWatcher {
    override fun afterTextChanged(editable: Editable) {
        val text = editable.toString()
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - everscan afterTextChanged text = $text")
        }
        // TextUtils.isEmpty is true only for zero-length text, so text made only of spaces still
        // hides the hint.
        if (TextUtils.isEmpty(text)) {
            hintView.visibility = View.VISIBLE
        } else {
            hintView.visibility = View.GONE
        }
    }

    /**
     * This method and onTextChanged only log. Visibility is decided once, in afterTextChanged,
     * after the edit has been applied.
     */
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - everscan beforeTextChanged s = $s")
        }
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - everscan onTextChanged s = $s")
        }
    }

}
