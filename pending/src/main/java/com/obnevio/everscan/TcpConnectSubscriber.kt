package com.obnevio.everscan

import com.obnevio.everscan.tcp.CommandSender

import r.a.v_2
import r.a.w_2

internal class TcpConnectSubscriber(
        private val onlyUnbind: Boolean
        ) : w_2<Unit> {
    override fun subscribe(it: v_2<Unit>) {
        // Passes the inverse of onlyUnbind, so a full delete sends true.
        CommandSender.sendUnbindPen(!onlyUnbind)
    }
}
