/*
 * Turns connectivity-change broadcasts into a stream of connected flags. The stream first emits
 * the status queried through ActiveNetworkCallable. It then emits one flag per received broadcast
 * through IntentConnectedFunction and drops repeated values.
 */
package com.evernote.android.arch.rx.binding

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.core.net.ConnectivityManagerCompat
import io.reactivex.Observable
import io.reactivex.internal.operators.observable.ObservableCreate
import io.reactivex.internal.operators.observable.ObservableFromCallable
import io.reactivex.plugins.RxJavaPlugins

class BroadcastConnectivityStatusSource(context: Context) : ConnectivityStatusSource {

    /**
     * Only the application context is kept, so an Activity passed in is not retained.
     */
    private val context = context.applicationContext

    @Suppress("UNCHECKED_CAST")
    override fun observeConnectivity(): Observable<Boolean> {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // MappingFunction with case 0 casts each mapped result to Boolean. If the network is
        // connected at subscription and the first broadcast also reports connected, only one true
        // is emitted.
        return (RxJavaPlugins.onAssembly(ObservableCreate(BroadcastAndQueryTask(context.applicationContext, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), 0))) as Observable<Intent>)
                .map(MappingFunction(IntentConnectedFunction(connectivityManager), 0) as io.reactivex.functions.Function<Intent, Boolean>)
                .startWith(RxJavaPlugins.onAssembly(ObservableFromCallable(ActiveNetworkCallable(connectivityManager))))
                .distinctUntilChanged() as Observable<Boolean>
    }

    private class IntentConnectedFunction(private val connectivityManager: ConnectivityManager) : (Intent) -> Boolean {

        override fun invoke(intent: Intent): Boolean {
            val currentActiveNetworkInfo = ConnectivityManagerCompat.getNetworkInfoFromBroadcast(connectivityManager, intent)

            return currentActiveNetworkInfo?.isConnected ?: false
        }
    }
}
