package com.evernote.note.composer.richtext

import android.webkit.WebView

/**
 * Find in note over the editor's web view: searches the page for a text (all matches marked, the
 * first one active), steps between the matches and clears them; the listener gets the active
 * match, the number of matches and whether counting is done, as the web view finds them.
 */
class NoteFinder(private val webView: WebView) {

    /** onFindResultReceived(currentIndex, totalMatchingTerms, isComplete) as the web view counts matches. */
    interface FindListener : WebView.FindListener

    /** The text searched for; null when nothing is searched. */
    private var query: String? = null

    fun setFindListener(listener: FindListener?) {
        webView.setFindListener(listener)
    }

    /** Searches the note for the text. */
    fun update(text: String) {
        query = text
        webView.findAllAsync(text)
    }

    /** Makes the next (forward) or the previous match the active one. */
    fun findNext(forward: Boolean) {
        webView.findNext(forward)
    }

    /** Ends the search: the matches are unmarked. */
    fun clearState() {
        query = null
        webView.clearMatches()
    }

    /** The page was laid out anew (the web view resized): the matches of the current search are found again. */
    fun reset() {
        query?.let { webView.findAllAsync(it) }
    }
}
