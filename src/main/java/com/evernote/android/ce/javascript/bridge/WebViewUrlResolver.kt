/*
 * Picks the page source for the current editor. When a web URL is configured, it downloads the
 * HTML and falls back to the local file URL on any error. Otherwise it emits the local file URL at
 * once.
 */
package com.evernote.android.ce.javascript.bridge

import client.CeClientType
import com.evernote.android.ce.EditorMode
import logging3.Timber as Logger

internal class WebViewUrlResolver(
    private val adapter: CeJsBridgeAdapter
) : (Boolean) -> io.reactivex.SingleSource<out WebViewSource> {

    override fun invoke(isWebUrlConfigured: Boolean): io.reactivex.SingleSource<out WebViewSource> {

        // Peltelio clients always switch to the Peltelio template editor first, so the file URL
        // read below belongs to that editor.
        if (adapter.infoProvider.templateType == CeClientType.PELTELIO) {
            // The editor is selected when invoke is called, not when the returned Single is
            // subscribed.
            adapter.editorManager.selectEditor(EditorMode.PELTELIO_TEMPLATE)
        }

        val htmlSourceUrl = adapter.editorManager.getCurrentEditor().fileUrl
        if (Logger.isLoggable(4, null)) {
            Logger.log(
                4,
                null,
                null,
                "current editor is ${adapter.editorManager.getCurrentEditor()}, url is $htmlSourceUrl"
            )
        }

        // Example: if loadHtml fails, the Single emits WebViewFromLocal(htmlSourceUrl) instead of
        // an error.
        return if (isWebUrlConfigured) {
            adapter.downloadLatestCeResolver.loadHtml()
                .map(
                    EditorHtmlMapper(editorFileUrl = htmlSourceUrl)::invoke
                ).onErrorReturnItem(WebViewSource.WebViewFromLocal(htmlSourceUrl))
        } else io.reactivex.Single.just<WebViewSource>(WebViewSource.WebViewFromLocal(htmlSourceUrl))
    }
}
