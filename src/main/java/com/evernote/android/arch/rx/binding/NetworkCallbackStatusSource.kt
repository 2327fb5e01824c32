/*
 * Streams connected flags from default network callbacks on Android N and later.
 * observeConnectivity first emits the status queried by DispatchingCallable with kind 0. It then
 * emits the flags reported through DispatchingOnSubscribe with kind 0 and drops repeated values.
 */
package com.evernote.android.arch.rx.binding

import android.annotation.TargetApi
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.internal.operators.observable.ObservableCreate
import io.reactivex.internal.operators.observable.ObservableFromCallable
import io.reactivex.plugins.RxJavaPlugins

@TargetApi(Build.VERSION_CODES.N)
class NetworkCallbackStatusSource(context: Context) : ConnectivityStatusSource {

    private val context = context.applicationContext

    @Suppress("UNCHECKED_CAST")
    override fun observeConnectivity(): Observable<Boolean> {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // If the network is connected at subscription and the callback then reports it available,
        // the second true is dropped.
        return RxJavaPlugins.onAssembly(ObservableCreate(DispatchingOnSubscribe(connectivityManager, 0)))
                .startWith(RxJavaPlugins.onAssembly(ObservableFromCallable(DispatchingCallable(connectivityManager, 0))))
                .distinctUntilChanged() as Observable<Boolean>
    }

    /**
     * onAvailable emits true and onLost emits false; the stream never completes on its own.
     */
    class NetworkStateCallback(private val emitter: ObservableEmitter<Any>) : ConnectivityManager.NetworkCallback() {

        override fun onAvailable(network: Network) {
            emitter.onNext(true)
        }

        override fun onLost(network: Network) {
            emitter.onNext(false)
        }
    }
}
