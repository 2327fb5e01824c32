package com.obnevio.clipper

import io.reactivex.schedulers.Timed

/**
 * Checks on each timer tick whether the DOM change has completed.
 */
class TimerSubscriber(private val clipper: WebViewClipper): (Timed<Long>?) -> Unit {
    override operator fun invoke(tick: Timed<Long>?) {
        // The tick's value is ignored; only the fact that it fired matters.
        clipper.checkDomChangeComplete()
    }
}
