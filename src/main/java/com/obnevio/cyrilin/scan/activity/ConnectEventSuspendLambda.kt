/*
 * Suspends while collecting the connect-result flow, passing each state to ConnectResultCollector
 * for this activity.
 */
package com.obnevio.cyrilin.scan.activity

import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent

suspend fun CyriLinQuickConnectActivity.collectConnectEvents() {
    // collect suspends until the flow completes or the calling coroutine is cancelled, and each
    // emitted state goes to one collector instance bound to this activity.
    MarkerStatusControllerComponent.connectResultsFlow.collect(
        ConnectResultCollector(this)
    )
}
