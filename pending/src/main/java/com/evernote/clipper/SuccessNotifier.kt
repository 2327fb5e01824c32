package com.evernote.clipper

import io.reactivex.functions.Consumer

/**
 * Runs on the main thread after a successful fetch. The results are read from UrlClipper's
 * companion fields, not from the emitted value.
 */
internal class SuccessNotifier(private val listener: UrlClipper.ResultListener) : Consumer<Unit> {
    override fun accept(o: Unit) {
        val log = a0.a.b.c
        if (log.a(4, null)) {
            log.d(
                4, null, null,
                "mWebUrl = " + UrlClipper.webUrl + ", mWebTitle = " + UrlClipper.webTitle +
                        ", mWebIconUrl = " + UrlClipper.webIconUrl
            )
        }
        listener.onFinished()
    }
}
