/*
 * Shows the fragment's clear icon only while the search text has non-blank content; null, empty or
 * whitespace-only text hides it, and a missing icon is skipped.
 */
package com.obnevio.library

import android.text.Editable
import android.view.View
import com.evernote.ui.widget.SimpleTextWatcher

internal class SuggestSearchTextWatcher(
    private val fragment: SuggestLibraryFragment
) : SimpleTextWatcher() {
    override fun afterTextChanged(s: Editable?) {
        if (s.isNullOrBlank()) {
            fragment.clearIcon?.visibility = View.GONE
        } else {
            fragment.clearIcon?.visibility = View.VISIBLE
        }
    }
}
