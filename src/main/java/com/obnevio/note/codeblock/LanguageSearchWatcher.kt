/*
 * Drives language search in CodeBlockLanguageDialog from a text field. Empty text stops the
 * search; otherwise the clear button is shown.
 */
package com.obnevio.note.codeblock

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

class LanguageSearchWatcher(private val dialog: CodeBlockLanguageDialog) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
        val key = s?.toString() ?: ""
        if (TextUtils.isEmpty(key)) {
            dialog.stopSearch()
        } else {
            dialog.clearSearchButton?.visibility = View.VISIBLE

            // Text equal to the stored keywords does not start a second search.
            if (TextUtils.equals(dialog.searchKeyWords, key)) {
                return
            }
            dialog.searchKeyWords = key
            dialog.startNewSearch(key)
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }
}
