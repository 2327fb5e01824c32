/*
 * Wraps a shared BLE client to keep at most one marker link tracked in a single state flow.
 * `connect` moves the state from Disconnected through Connecting to Connected, and
 * `markReadyToTalk` moves it to ReadyToTalk. Failures, disconnects and `onConnectionLost` reset it
 * to Disconnected. A successful connect creates the message handler that both send methods write
 * through, so commands can only be delivered after `onConnectSuccess` has run. Caller callbacks
 * are forwarded after the state flow has been updated.
 */
package com.obnevio.cyrilin.ble

import android.bluetooth.BluetoothGatt
import app.ble.request.BleRequest
import app.rpc.responses.BaseResponse
import com.clj.fastble.callback.BleGattCallback as BleConnectCallback
import com.clj.fastble.exception.BleException as BleConnectFailure
import com.clj.fastble.exception.OtherException as BleFailure
import com.clj.fastble.data.BleDevice
import com.clj.fastble.utils.EvernoteUtils
import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent
import cyrilin.model.BleConnectionState
import kotlin.coroutines.resume
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import logging3.Timber as Logger
import com.clj.fastble.BleManager as BleClient

object MarkerBleManager {

    /**
     * Single source of truth for the link. Every write path in this object assigns it directly, so
     * the last callback to fire wins.
     */
    private val _connectionState: MutableStateFlow<BleConnectionState> = MutableStateFlow(BleConnectionState.Disconnected)

    /**
     * Observe marker connection state changes
     */
    val stateFlow: StateFlow<BleConnectionState> = _connectionState.asStateFlow()

    /**
     * Set only in `onConnectSuccess`. Until then both send methods fail immediately.
     */
    private var connection: CyriLinMsgHandler? = null

    /**
     * Establish a connection to the specified marker
     */
    fun connect(macAddress: String, callback: BleConnectCallback?) {
        val currentConnectionState = _connectionState.value

        // The `when` is exhaustive over the state types and picks the MAC being handled now.
        // Disconnected yields null, which never equals a real address, so a connect always
        // proceeds from that state.
        val currentConnectedDeviceMac: String? = when (currentConnectionState) {
            is BleConnectionState.Connecting -> currentConnectionState.macAddress
            is BleConnectionState.Connected -> currentConnectionState.bleDevice.mac
            is BleConnectionState.ReadyToTalk -> currentConnectionState.bleDevice.mac
            BleConnectionState.Disconnected -> null
        }

        // Only an exact match is ignored. If the state is Connecting for one MAC and a different
        // MAC is requested, a second connect is started and the flow then tracks whichever
        // callbacks arrive.
        if (currentConnectedDeviceMac == macAddress) {
            if (Logger.isLoggable(5, null)) Logger.log(5, null, null, "【CyriLin】【BLE】 connect: current state is ${currentConnectionState::class.java.simpleName} with $macAddress, ignore duplicate connect request")
            return
        }


        // `runCatching` turns any exception thrown by the permission check or the client call into
        // a failed connect, so callers always receive `onConnectFail` instead of an exception.
        runCatching {
            if (EvernoteUtils.hasNearbyPermission()) {
                BleClient.getInstance().connect(macAddress, object : BleConnectCallback() {
                    override fun onStartConnect() {
                        if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "【CyriLin】【BLE】 onStartConnect")
                        // The state becomes Connecting only when the client reports a start, not
                        // when `connect` is called, so the duplicate check above cannot see a
                        // request the client has not started yet.
                        _connectionState.value = BleConnectionState.Connecting(macAddress)
                        callback?.onStartConnect()
                    }

                    override fun onConnectFail(bleDevice: BleDevice, exception: BleConnectFailure?) {
                        if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "【CyriLin】【BLE】 onConnectFail for ${bleDevice.name} ${bleDevice.mac}: $exception")
                        _connectionState.value = BleConnectionState.Disconnected
                        callback?.onConnectFail(bleDevice, exception)
                        // The device is removed from the client's connecting set after the caller
                        // has been notified.
                        BleClient.getInstance().removeConnecting(bleDevice)
                    }

                    override fun onConnectSuccess(bleDevice: BleDevice, gatt: BluetoothGatt, status: Int) {
                        if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "【CyriLin】【BLE】 onConnectSuccess: ${bleDevice.name} ${bleDevice.mac}")

                        _connectionState.value = BleConnectionState.Connected(bleDevice)

                        // The handler receives the same mutable flow, so it can change the state
                        // as well.
                        connection = CyriLinMsgHandler(_connectionState, bleDevice, gatt)

                        callback?.onConnectSuccess(bleDevice, gatt, status)
                    }

                    override fun onDisConnected(isActiveDisConnected: Boolean, device: BleDevice, gatt: BluetoothGatt, status: Int) {
                        if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "【CyriLin】【BLE】 onDisConnected: $isActiveDisConnected, device: ${device.name} ${device.mac}")
                        _connectionState.value = BleConnectionState.Disconnected
                        callback?.onDisConnected(isActiveDisConnected, device, gatt, status)
                        BleClient.getInstance().removeConnecting(device)
                    }
                })
            } else {
                if (Logger.isLoggable(5, null)) Logger.log(5, null, null, "【CyriLin】【BLE】 connect: no permission")
                _connectionState.value = BleConnectionState.Disconnected
                // The failure callback gets a best-effort device wrapper. If the adapter lookup
                // throws, for example on a malformed MAC, the device passed is null.
                callback?.onConnectFail(runCatching { BleDevice(BleClient.getInstance().bluetoothAdapter.getRemoteDevice(macAddress), 0, null, 0L) }.getOrNull(), BleFailure("No permission"))
            }
        }.onFailure {
            if (Logger.isLoggable(6, null)) Logger.log(6, null, it, "【CyriLin】【BLE】 connect: $it")
            _connectionState.value = BleConnectionState.Disconnected
            // Uses the same best-effort device wrapper as the no-permission branch and passes the
            // exception's message, which may itself be null.
            callback?.onConnectFail(runCatching { BleDevice(BleClient.getInstance().bluetoothAdapter.getRemoteDevice(macAddress), 0, null, 0L) }.getOrNull(), BleFailure(it.message))
        }

    }

    /**
     * Disconnect all connected devices, then cancel scanning and release the BLE client,
     * unless a connection is in progress
     */
    fun disconnectAll() {
        // While a connect is in flight this call does nothing at all: no disconnect, no scan
        // cancel and no destroy.
        if (_connectionState.value !is BleConnectionState.Connecting) {
            for (device in BleClient.getInstance().allConnectedDevice) {
                BleClient.getInstance().disconnect(device)
            }
            BleClient.getInstance().cancelScan()
            BleClient.getInstance().destroy()
        }
    }

    /**
     * Disconnect specified marker
     */
    fun disconnect(bleDevice: BleDevice): Boolean {
        // Returns true only when a disconnect was actually issued. The later state change arrives
        // through `onDisConnected`.
        return if (BleClient.getInstance().isConnected(bleDevice)) {
            BleClient.getInstance().disconnect(bleDevice)
            true
        } else {
            if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "【CyriLin】【BLE】 disconnect: already disconnected with ${bleDevice.name} ${bleDevice.mac}")
            false
        }
    }

    fun disconnectByMac(macAddress: String) : Boolean {
        // Compares MACs instead of device objects, because the caller only holds an address.
        val currentConnectedDeviceMacList = BleClient.getInstance().allConnectedDevice.map { it?.mac }
        return if (currentConnectedDeviceMacList.contains(macAddress)) {
            // A fresh wrapper is built from the adapter rather than reusing the connected instance
            // from the list.
            val bleDevice = BleDevice(BleClient.getInstance().bluetoothAdapter.getRemoteDevice(macAddress), 0, null, 0L)
            BleClient.getInstance().disconnect(bleDevice)
            true
        } else {
            if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "【CyriLin】【BLE】 disconnect: already disconnected with $macAddress")
            false
        }
    }

    /**
     * Suspending form of `sendCommand`. A missing connection and a failed write both resume with
     * null, and the error message is dropped.
     */
    suspend fun <RequestT : BleRequest, ReturnT : BaseResponse?> sendCommandSuspend(request: RequestT): ReturnT? = suspendCancellableCoroutine { cont ->
        val connection = this.connection
        if (connection != null) {
            connection.write(request, object : ResultCallback<ReturnT> {
                override fun onSuccess(result: ReturnT) {
                    // The `isActive` check keeps a reply that arrives after cancellation from
                    // resuming the coroutine.
                    if (cont.isActive) cont.resume(result)
                }

                override fun onFailure(errorMsg: String?) {
                    if (cont.isActive) cont.resume(null)
                }

            })
        } else {
            // The coroutine resumes synchronously, so the caller gets null without suspending.
            if (cont.isActive) cont.resume(null)
        }
    }


    /**
     * Send command to the marker, and also listen the response for this command (if callback is not null)
     * @param commandParameter command parameter
     * @param callback result callback
     */
    fun <RequestT : BleRequest, ReturnT : BaseResponse?> sendCommand(commandParameter: RequestT, callback: ResultCallback<ReturnT?>?) {
        val connection = this.connection
        if (connection != null) {
            // The callback may be null. In that case the command is written and no reply is
            // reported.
            connection.write(commandParameter, callback)
        } else {
            // Reports failure synchronously, on the caller's thread.
            callback?.onFailure("Marker Not Ready To Talk")
        }
    }

    /**
     * The state is reset before the disconnect is emitted. `runCatching` swallows any exception,
     * so the state is already Disconnected even if the emit fails.
     */
    fun onConnectionLost(device: BleDevice?) {
        runCatching {
            _connectionState.value = BleConnectionState.Disconnected
            device?.also {
                MarkerStatusControllerComponent.emitDisconnected(it, true)
            }
        }
    }

    /**
     * Mark the specified marker as ready to talk
     */
    fun markReadyToTalk(device: BleDevice) {
        if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "【CyriLin】【BLE】 markMarkerIsReadyTalk: ${device.name} ${device.mac}")

        // Overwrites any current state without checking that the device matches the one being
        // connected.
        _connectionState.value = BleConnectionState.ReadyToTalk(device)
    }
}
