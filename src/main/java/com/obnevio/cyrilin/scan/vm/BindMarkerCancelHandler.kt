/*
 * Undoes the bind attempt when the bind coroutine is cancelled. It ignores the cause, disconnects
 * the device through MarkerBleManager and emits Fail on connectResultBus.
 */
package com.obnevio.cyrilin.scan.vm

import com.clj.fastble.data.BleDevice
import com.obnevio.cyrilin.ble.MarkerBleManager
import logging3.Timber as Logger
import app.ble.BleConnectState

/**
 * 绑定设备-协程-取消回调
 */
class BindMarkerCancelHandler(
    private val bleDevice: BleDevice
) : (Throwable?) -> Unit {

    override fun invoke(e: Throwable?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "CYRILIN:::bindMarker invokeOnCancellation")
        }
        MarkerBleManager.disconnect(bleDevice)
        MarkerStatusControllerComponent.connectResultBus.tryEmit(BleConnectState.Fail)
    }
}
