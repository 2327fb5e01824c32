/*
 * Toggles a hint view as text is edited: the hint is visible while the watched text is empty and
 * removed once any character is entered. Only afterTextChanged does any work.
 */
package com.obnevio.calrazo.ui

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import logging3.Timber as Logger

class HintVisibilityWatcher internal constructor(private val view: TextView) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable) {
        val text = s.toString()
        val logger = Logger
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "[EVER_PIN] - calrazo afterTextChanged text = $text")
        }
        if (TextUtils.isEmpty(text)) {
            view.visibility = View.VISIBLE
        } else {
            // GONE rather than INVISIBLE, so the hint takes no layout space. For example, typing
            // "a" hides it, and deleting it shows the hint again.
            view.visibility = View.GONE
        }
    }
}
