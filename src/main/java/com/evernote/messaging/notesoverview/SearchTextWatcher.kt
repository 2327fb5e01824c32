/*
 * Sends each edit of the search field to the fragment's view model as a search action. Only the
 * text-changed callback does anything; the other two are empty.
 */
package com.evernote.messaging.notesoverview

import android.text.Editable
import android.text.TextWatcher

class SearchTextWatcher(
    private val fragment: SharedWithMeFragment
) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
    }
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        s.toString().also {
            // A non-empty query first removes the fragment's child fragment.
            if (it.isNotEmpty()) {
                fragment.removeChildFragment()
            }
            // Empty text is still sent, so clearing the field runs an empty search.
            fragment.viewModel.accept(SharedWithMeAction.RunSearch(it))
        }
    }
}
