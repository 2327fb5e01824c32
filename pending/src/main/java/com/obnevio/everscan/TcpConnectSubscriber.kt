/*
 * Sends the pen unbind command, passing the inverse of onlyUnbind, when subscribed; it never
 * emits, completes or errors on the emitter.
 */
package com.obnevio.everscan

import com.obnevio.everscan.tcp.CommandSender

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class TcpConnectSubscriber(
        private val onlyUnbind: Boolean
        ) : ObservableOnSubscribe<Unit> {
    override fun subscribe(it: ObservableEmitter<Unit>) {
        CommandSender.sendUnbindPen(!onlyUnbind)
    }
}
