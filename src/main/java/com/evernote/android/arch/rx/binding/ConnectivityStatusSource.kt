package com.evernote.android.arch.rx.binding

import io.reactivex.Observable

/**
 * Both implementations emit the current state first, then only changes, with true meaning
 * connected.
 */
interface ConnectivityStatusSource {
    /**
     * Observe the current connectivity status.
     */
    fun observeConnectivity(): Observable<Boolean>
}
