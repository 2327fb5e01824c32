/*
 * Keeps the password dialog's clear button, unlock button and error label in step with the typed
 * text. It looks up each view again through the dialog's view on every change.
 */
package com.obnevio.privatelock.dialog

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obnevio.R

class PasswordTextWatcher(private val dialog: PLPasswordVerifyDialog) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * Null or empty text hides the clear button and disables unlock, and any other text shows and
     * enables them. Every edit sets the error label to INVISIBLE, so the layout keeps its space.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        (dialog.requireView().findViewById(R.id.edit_clear) as ConstraintLayout).setVisibility(if (s?.isEmpty() != false) View.GONE else View.VISIBLE)
        (dialog.requireView().findViewById(R.id.unlock) as AppCompatTextView).isEnabled = if (s?.isEmpty() != false) false else true
        (dialog.requireView().findViewById(R.id.pwd_error) as AppCompatTextView).visibility = View.INVISIBLE
    }

    override fun afterTextChanged(s: Editable?) {
    }
}
