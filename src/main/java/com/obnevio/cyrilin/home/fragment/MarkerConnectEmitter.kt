/*
 * collectMarkerConnect uses this collector to pass each connection result from the shared flow to
 * the fragment's handler, logging before each call.
 */
package com.obnevio.cyrilin.home.fragment

import kotlinx.coroutines.flow.FlowCollector
import logging3.Timber as Logger
import app.ble.BleConnectState

class MarkerConnectEmitter(private val fragment: CyriLinHomeFragment) : FlowCollector<BleConnectState> {
    override suspend fun emit(value: BleConnectState) {
        if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "EVER_MARKER:${fragment.logTag} initObserver call handleMarkerConnectResult")
        fragment.handleMarkerConnectResult(value)
    }

}
