package com.obnevio.clipper

import logging3.Timber as Logger

/**
 * Receives the last DOM change time reported by the page and stops
 * the DOM change check once that time no longer advances.
 */
class DomChangeCallback(private val clipper: WebViewClipper): (String?) -> Unit {
    override fun invoke(time: String?) {
        try {
            // Parsed as a float first, so "123.0" gives 123; a non-number throws and is logged.
            val domChangeTime = (time ?: return).toFloat().toLong()
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "checking whether dom change has completed at $domChangeTime")
            }
            // A later time means the page is still changing.
            if (domChangeTime > clipper.domChangeTime) {
                clipper.domChangeTime = domChangeTime
            } else {
                // No newer change since the last tick: stop the timer, then report completion.
                clipper.disposables.remove(clipper.domChangeDisposable!!)
                clipper.domChangeDisposable?.dispose()
                clipper.startClipping()
            }
        } catch (ex: Exception) {
            Logger.log(6, null, ex, null)
        }
    }
}
