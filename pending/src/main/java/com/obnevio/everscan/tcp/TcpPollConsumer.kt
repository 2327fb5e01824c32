/*
 * On each tick, disconnects through CommandSender if the connection still reports connected, then
 * always passes it to TcpConnection.onConnectionLost.
 */
package com.obnevio.everscan.tcp

import io.reactivex.functions.Consumer

internal class TcpPollConsumer(connection: TcpConnection) : Consumer<Long> {

    private val mConn: TcpConnection = connection

    override fun accept(tick: Long) {
        if (mConn.isConnected) {
            CommandSender.disconnect()
        }
        TcpConnection.onConnectionLost(mConn)
    }
}
