package com.evernote.android.ce.javascript.bridge

/**
 * What loading the editor page has reached.
 */
sealed class CeLoadState {
    /** The page's html arrived from the server; [source] is the url it stands for (its base url). */
    data class HtmlLoaded(val source: String, val html: String) : CeLoadState()
}
