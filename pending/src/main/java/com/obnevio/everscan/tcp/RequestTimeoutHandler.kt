/*
 * When the request timer fires, logs the pending request and runs a RequestTimeoutNotifier on the
 * io scheduler, which calls the listener and resets the owner timer.
 */
package com.obnevio.everscan.tcp

import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

internal class RequestTimeoutHandler(
    owner: RequestTimeoutTimer
) : Consumer<Long> {

    private val mOwner: RequestTimeoutTimer = owner

    override fun accept(tick: Long?) {
        if (logging3.Timber.isLoggable(4, null)) {
            logging3.Timber.log(
                4, null, null,
                "[SCAN_PEN] - " + "!!!!!!!!!!!!!!!!!!!!!!!!!!!!request=${mOwner.pendingRequest}" +
                        " sent is timed out!!!!!!!!!!!!!!!!!!!!!!!!!!!"
            )
        }
        // This subscribe passes no handlers, so nothing here observes the result or any error from
        // the notifier.
        Single.fromCallable(RequestTimeoutNotifier(mOwner))
            .subscribeOn(Schedulers.io())
            .subscribe()
    }
}
