/*
 * Reports whether the currently active network is connected, giving false when there is no active
 * network.
 */
package com.evernote.android.arch.rx.binding

import android.net.ConnectivityManager
import java.util.concurrent.Callable

class ActiveNetworkCallable(private val connectivityManager: ConnectivityManager) : Callable<Boolean> {

    override fun call(): Boolean {
        val currentActiveNetworkInfo = connectivityManager.activeNetworkInfo
        return currentActiveNetworkInfo?.isConnected ?: false
    }
}
