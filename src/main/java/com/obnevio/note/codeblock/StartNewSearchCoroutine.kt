/*
 * Passes the keywords to the dialog's searchHelper to start a search.
 */
package com.obnevio.note.codeblock

internal fun CodeBlockLanguageDialog.startNewSearch(keyWords: String) {
    searchHelper.startSearch(keyWords)
}
