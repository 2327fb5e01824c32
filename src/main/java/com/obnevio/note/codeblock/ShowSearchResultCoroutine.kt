/*
 * Shows the search results and hides the full language list.
 */
package com.obnevio.note.codeblock

import android.view.View

internal fun CodeBlockLanguageDialog.showSearchResult() {
    searchResultContainer?.visibility = View.VISIBLE
    allLanguageList?.visibility = View.GONE
}
