/*
 * Forwards every connection result from connectResultsFlow to the switch fragment's
 * handleConnectionState. Because run suspends inside collect, the calling coroutine stays busy
 * until the flow completes or is cancelled.
 */
package com.obnevio.cyrilin.home.fragment

import app.ble.BleConnectState
import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent
import kotlinx.coroutines.flow.FlowCollector

class SwitchStateCollectorCoroutine(private val fragment: CyriLinSwitchFragment) {

    suspend fun run() {
        MarkerStatusControllerComponent.connectResultsFlow.collect(SwitchStateEmitter(fragment))
    }

    class SwitchStateEmitter(private val fragment: CyriLinSwitchFragment) : FlowCollector<BleConnectState> {

        override suspend fun emit(value: BleConnectState) {
            fragment.handleConnectionState(value)
        }
    }
}
