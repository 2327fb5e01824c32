/*
 * Shows a hint view only while the watched text is empty: after every edit it logs the new text
 * and sets the view to VISIBLE for empty text or GONE otherwise.
 */
package com.obnevio.calrazo.ui.detail

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import logging3.Timber as Logger

class SearchHintWatcher(private val view: TextView) : TextWatcher {
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // ignore
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // ignore
    }

    override fun afterTextChanged(editable: Editable) {
        val temp = editable.toString()
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[EVER_PIN] - calrazo afterTextChanged text = $temp")
        }
        // TextUtils.isEmpty is true only for a zero-length string, so typing a single space hides
        // the hint.
        if (TextUtils.isEmpty(temp)) {
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
    }
}
