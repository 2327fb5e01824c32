/*
 * Picks the connectivity source by API level. Android N (API 24) and later get
 * NetworkCallbackStatusSource, and earlier versions get BroadcastConnectivityStatusSource, with a
 * new instance on every get call.
 */
package com.evernote.android.arch.rx.binding

import android.content.Context
import android.os.Build
import dagger.internal.Factory
import javax.inject.Provider

class ConnectivityStatusSourceFactory(
        private val contextProvider: Provider<Context>
) : Factory<Any> {

    override fun get(): Any {
        val context = contextProvider.get()
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> NetworkCallbackStatusSource(context)
            else -> BroadcastConnectivityStatusSource(context)
        }
    }
}
