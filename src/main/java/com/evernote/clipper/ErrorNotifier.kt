/*
 * Ends the fetch on any error, including a timeout, by reporting finished; the error itself is
 * ignored.
 */
package com.evernote.clipper

import io.reactivex.functions.Consumer

internal class ErrorNotifier(private val listener: UrlClipper.ResultListener) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        listener.onFinished()
    }
}
