/*
 * Starts connectAndBind for the device through reconnectJobs.cancelPreviousThenRun.
 */
package com.obnevio.cyrilin.scan.vm

import com.clj.fastble.data.BleDevice

suspend fun MarkerStatusControllerComponent.safetyConnect(bleDevice: BleDevice) {
    reconnectJobs.cancelPreviousThenRun {
        connectAndBind(bleDevice)
    }
}
