/*
 * Set as the emitter's cancellable, so disposing the stream unregisters the network callback from
 * the ConnectivityManager.
 */
package com.evernote.android.arch.rx.binding

import android.net.ConnectivityManager
import io.reactivex.functions.Cancellable

class NetworkCallbackCanceller(private val connectivityManager: ConnectivityManager, private val callback: NetworkCallbackStatusSource.NetworkStateCallback) : Cancellable {

    override fun cancel() {
        connectivityManager.unregisterNetworkCallback(callback)
    }
}
