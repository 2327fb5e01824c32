/*
 * On each tick, clears the connection's current request and then triggers the connection to issue
 * its next request.
 */
package com.obnevio.everscan.tcp

import io.reactivex.functions.Consumer

internal class TcpResetConsumer(private val mConn: TcpConnection) : Consumer<Long> {
    override fun accept(tick: Long) {
        TcpConnection.setCurrentRequest(mConn, null)
        TcpConnection.triggerIssueNext(mConn)
    }
}
