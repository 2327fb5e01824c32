/*
 * collectMarkerState uses this collector to apply each marker connection state to the fragment,
 * and refreshes the setting icon only after the state handler has run.
 */
package com.obnevio.cyrilin.home.fragment

import kotlinx.coroutines.flow.FlowCollector
import logging3.Timber as Logger
import cyrilin.model.BleConnectionState

class MarkerStateEmitter(private val fragment: CyriLinHomeFragment) : FlowCollector<BleConnectionState> {
    override suspend fun emit(value: BleConnectionState) {
        if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "EVER_MARKER:${fragment.logTag} initObserver call handleMarkerState")
        fragment.handleMarkerState(value)
        fragment.updateMarkerSettingIcon()
    }

}
