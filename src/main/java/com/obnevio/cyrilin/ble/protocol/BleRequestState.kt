package com.obnevio.cyrilin.ble.protocol

import app.ble.request.BleRequest
import com.obnevio.cyrilin.ble.MarkerBleManager
import cyrilin.model.BleConnectionState

/**
 * A request may still be written while the marker link is Connected or ReadyToTalk; once the
 * link is connecting again or gone, it is skipped.
 */
fun BleRequest.isAlive(): Boolean {
    val state = MarkerBleManager.stateFlow.value
    return state is BleConnectionState.Connected || state is BleConnectionState.ReadyToTalk
}
