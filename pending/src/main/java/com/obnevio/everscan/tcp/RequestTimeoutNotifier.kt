/*
 * Gives the owner's pending request to its listener, then clears pendingRequest and started so
 * startTimer can arm the timer again.
 */
package com.obnevio.everscan.tcp

import java.util.concurrent.Callable

internal class RequestTimeoutNotifier(private val mOwner: RequestTimeoutTimer) : Callable<Unit> {

    override fun call() {
        mOwner.listener.onRequestTimeout(mOwner.pendingRequest)
        // Cleared only after the listener call, so the listener still receives the request.
        mOwner.pendingRequest = null
        mOwner.started.set(false)
    }
}
