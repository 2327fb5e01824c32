/*
 * Hides the search results and shows the full language list instead.
 */
package com.obnevio.note.codeblock

import android.view.View

internal fun CodeBlockLanguageDialog.showLanguageList() {
    searchResultContainer?.visibility = View.GONE
    allLanguageList?.visibility = View.VISIBLE
}
