/*
 * Shows the fragment's clear button only while the search field holds non-blank text.
 */
package com.obnevio.library

import android.text.Editable
import android.view.View
import com.evernote.ui.widget.SimpleTextWatcher

class SearchTextWatcher(private val fragment: LibraryListFragment) : SimpleTextWatcher() {
    override fun afterTextChanged(editable: Editable?) {
        editable.let {
            // Null or whitespace-only text counts as blank, so the button stays hidden.
            fragment.clearButton?.visibility = if (editable == null || editable.isBlank()) View.GONE else View.VISIBLE
        }
    }
}
