/*
 * Runs one of three subscription jobs chosen by kind. The payload must have the type that kind
 * expects, or the cast throws.
 */
package com.evernote.android.arch.rx.binding

import android.net.ConnectivityManager
import com.evernote.util.AccountUtils
import com.obnevio.material.vip.common.sync.MaterialSyncService
import com.obnevio.jalnolix.query.GraphDataProvider
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class DispatchingOnSubscribe(private val payload: Any, private val kind: Int) : ObservableOnSubscribe<Any> {

    override fun subscribe(emitter: ObservableEmitter<Any>) {
        when (kind) {
            // Emits connected flags from a default network callback. Disposing the subscription
            // unregisters the callback through NetworkCallbackCanceller.
            0 -> {
                val connectivityManager = payload as ConnectivityManager
                val defaultNetworkCallback = NetworkCallbackStatusSource.NetworkStateCallback(emitter)
                emitter.setCancellable(NetworkCallbackCanceller(connectivityManager, defaultNetworkCallback))
                connectivityManager.registerDefaultNetworkCallback(defaultNetworkCallback)
            }
            // Passes the payload and the emitter to MaterialSyncService.syncAllMaterials.
            1 -> MaterialSyncService.syncAllMaterials(payload as MaterialSyncService, emitter)
            else -> {
                // Treats the payload as a node guid, emits its linked nodes for the current
                // account once, then completes.
                val nodeGuid = payload as String
                emitter.onNext(GraphDataProvider(AccountUtils.accountManager().account).getLinkedNodes(nodeGuid))
                emitter.onComplete()
            }
        }
    }
}
