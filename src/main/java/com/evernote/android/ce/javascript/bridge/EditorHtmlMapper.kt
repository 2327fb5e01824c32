/*
 * Pairs downloaded HTML with the editor file URL, which is later used as the page's base URL.
 */
package com.evernote.android.ce.javascript.bridge

internal class EditorHtmlMapper(
    private val editorFileUrl: String
) : (String) -> WebViewSource {

    override fun invoke(htmlFromServer: String): WebViewSource =
        WebViewSource.WebViewFromServer(editorFileUrl, htmlFromServer)
}
