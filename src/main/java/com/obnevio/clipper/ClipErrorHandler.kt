package com.obnevio.clipper

import logging3.Timber as Logger

/**
 * Logs the error, if there is one, then starts the DOM change timer.
 */
class ClipErrorHandler(private val clipper: WebViewClipper): (String?, Throwable?) -> Unit {
    override fun invoke(url: String?, ex: Throwable?) {
        ex?.let {
            Logger.log(6, null, it, null)
        }
        // Runs even with no error, so the DOM change timer always starts.
        clipper.startDomChangeTimer()
    }
}
