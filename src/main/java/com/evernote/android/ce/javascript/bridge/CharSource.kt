/*
 * Pairs HTML received from a server with the source string fixed at construction, producing an
 * HtmlLoaded state.
 */
package com.evernote.android.ce.javascript.bridge

import io.reactivex.functions.Function

internal class CharSource(private val source: String) : Function<String, CeLoadState.HtmlLoaded> {
    override fun apply(htmlFromServer: String): CeLoadState.HtmlLoaded {
        return CeLoadState.HtmlLoaded(source, htmlFromServer)
    }
}
