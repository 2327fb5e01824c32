/*
 * Runs on the main thread after the page metadata is stored, logs the shared URL, title and icon
 * fields when the logger allows, then reports finished.
 */
package com.evernote.clipper

import io.reactivex.functions.Consumer

internal class SuccessNotifier(private val listener: UrlClipper.ResultListener) : Consumer<Unit> {
    override fun accept(o: Unit) {
        val log = logging3.Timber
        if (log.isLoggable(4, null)) {
            log.log(
                4, null, null,
                "mWebUrl = " + UrlClipper.webUrl + ", mWebTitle = " + UrlClipper.webTitle +
                        ", mWebIconUrl = " + UrlClipper.webIconUrl
            )
        }
        listener.onFinished()
    }
}
