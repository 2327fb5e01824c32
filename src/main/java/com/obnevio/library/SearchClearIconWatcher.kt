/*
 * Shows the fragment's clear icon while the search text is non-blank and sets it GONE for null,
 * empty or whitespace-only text.
 */
package com.obnevio.library

import android.text.Editable
import android.view.View

import com.evernote.ui.widget.SimpleTextWatcher

class SearchClearIconWatcher(private val fragment: MyLibraryFragment) : SimpleTextWatcher() {

    override fun afterTextChanged(s: Editable?) {
        if (s.isNullOrBlank()) {
            fragment.clearIcon()?.visibility = View.GONE
        } else {
            fragment.clearIcon()?.visibility = View.VISIBLE
        }
    }

}
