/*
 * Suspends until a BLE connection attempt to a device ends, returning true when it connects and
 * false when it fails. invoke registers InnerConnectCancelHandler and then starts
 * MarkerBleManager.connect with a ConnectCallback that holds the continuation. Cancelling during
 * the attempt therefore disconnects the device and emits Disconnected. ConnectCallback resumes at
 * most once, guarded by isActive, and keeps forwarding later disconnects to
 * MarkerStatusControllerComponent.
 */
package com.obnevio.cyrilin.scan.vm

import android.bluetooth.BluetoothGatt
import com.clj.fastble.callback.BleGattCallback as BleConnectCallback
import com.clj.fastble.BleManager as BleClient
import com.clj.fastble.exception.BleException as BleConnectFailure
import com.clj.fastble.data.BleDevice
import com.obnevio.cyrilin.ble.MarkerBleManager
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import logging3.Timber as Logger
import app.ble.BleConnectState
import kotlin.coroutines.resume

/**
 * 设备蓝牙连接
 */
object InnerConnectMarkerCoroutine {

    suspend operator fun invoke(bleDevice: BleDevice): Boolean = suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation(InnerConnectCancelHandler(bleDevice))
        MarkerBleManager.connect(bleDevice.mac, ConnectCallback(continuation))
    }

    class InnerConnectCancelHandler(private val bleDevice: BleDevice) : (Throwable?) -> Unit {
        override fun invoke(e: Throwable?) {
            if (Logger.isLoggable(5, null)) {
                Logger.log(5, null, null, "CYRILIN:::innerConnectMarker connect cancelled")
            }
            MarkerBleManager.disconnect(bleDevice)
            // Emits Disconnected for this device, whereas the bind cancel handler emits Fail.
            MarkerStatusControllerComponent.connectResultBus.tryEmit(BleConnectState.Disconnected(bleDevice))
        }
    }

    class ConnectCallback(private val continuation: CancellableContinuation<Boolean>) : BleConnectCallback() { // 注册蓝牙连接得到的结果
        override fun onConnectFail(bleDevice: BleDevice, exception: BleConnectFailure?) { // 连接失败回调
            // Disconnects through the library client directly and also through MarkerBleManager
            // before reporting Fail.
            BleClient.getInstance().disconnect(bleDevice)
            MarkerBleManager.disconnect(bleDevice)
            MarkerStatusControllerComponent.connectResultBus.tryEmit(BleConnectState.Fail)
            if (continuation.isActive) {
                continuation.resume(false)
            }
        }

        override fun onConnectSuccess(bleDevice: BleDevice, gatt: BluetoothGatt, i: Int) { // 连接成功回调
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "CYRILIN:::onConnectSuccess")
            }
            if (continuation.isActive) {
                continuation.resume(true)
            }
        }

        /**
         * This can fire long after the continuation has resumed, so it only forwards the event,
         * passing z on unchanged.
         */
        override fun onDisConnected(z: Boolean, device: BleDevice, gatt: BluetoothGatt, i: Int) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "CYRILIN:::onDisConnected isActiveDisConnected=$z")
            }
            MarkerStatusControllerComponent.emitDisconnected(device, z)
        }

        override fun onStartConnect() {}
    }

}
