/*
 * Connects over BLE to the device at the given MAC address, reads its connection details from GATT
 * characteristics and suspends the caller until a result or failure arrives. The GATT callback
 * drives a fixed chain: connect, request MTU, discover services, read the SSID characteristic,
 * then for non-Pro types also read the IP characteristic. Pro and ProPlus types get ip and port
 * from one colon-separated read, while other types combine a text SSID read with a binary IP/port
 * read. The local helpers share the mutable gatt and ssid captured in the coroutine block, and the
 * callback exits go through resumeOnce so the caller sees one value, null on failure.
 */
package com.obnevio.everscan.autoconnect

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Build
import com.evernote.Evernote
import com.obnevio.everscan.device.EverScanDeviceManager
import com.obnevio.everscan.device.EverScanType
import com.obnevio.everscan.device.isProOrProPlus
import com.obnevio.everscan.device.isProPlus
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import logging3.Timber as AppLog
import network.isEthernetMode

/**
 * Returns ((ssid, ip, port), ethernet flag) or null; disconnectAfterGet decides whether the link
 * is dropped once a result or failure is reached.
 */
suspend fun getTcpInfo(
    macAddress: String, disconnectAfterGet: Boolean
): Pair<Triple<String, String, Int>, Boolean>? {
    // suspendCoroutine gives no cancellation hook, so the call only returns when one of the resume
    // paths below runs.
    return suspendCoroutine { continuation ->
        var gatt: BluetoothGatt? = null
        // Guards against a second resume: after a successful read triggers disconnect,
        // onConnectionStateChange reports STATE_DISCONNECTED and calls resumeOnce(null), which
        // must then be ignored, since resuming a continuation twice throws IllegalStateException.
        val resumed = AtomicBoolean(false)
        // compareAndSet makes the check and the flag flip one atomic step, because the GATT
        // callbacks arrive on a binder thread rather than the caller's thread.
        fun resumeOnce(value: Pair<Triple<String, String, Int>, Boolean>?) {
            if (resumed.compareAndSet(false, true)) {
                continuation.resume(value)
            }
        }
        // Both characteristics are looked up in this one service; the UUID strings are also
        // compared against characteristic.uuid.toString(), which yields lowercase, so they must
        // stay lowercase to match.
        val serviceUuid = "0000ee00-0000-1000-8000-00805f9b34fb"

        val readSsidUuid = "0000ee02-0000-1000-8000-00805f9b34fb"
        val readIpUuid = "0000ee01-0000-1000-8000-00805f9b34fb"

        /** 读取SSID */
        fun readScanDeviceSSID() {
            // Uses the shared gatt, so once disconnectIfNeeded has nulled it this is a no-op; a
            // missing service or characteristic, or one without PROPERTY_READ, issues no read and
            // so no read callback follows.
            val gattService = gatt?.getService(UUID.fromString(serviceUuid))
            if (gattService != null) {
                val readCharacteristic =
                    gattService.getCharacteristic(UUID.fromString(readSsidUuid))
                if (readCharacteristic != null && (readCharacteristic.properties and BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                    // The value arrives asynchronously in onCharacteristicRead; the boolean
                    // returned by readCharacteristic is not checked.
                    gatt?.readCharacteristic(readCharacteristic)
                }
            }
        }

        // Every call site passes disconnectAfterGet; runCatching swallows any exception from
        // disconnect so the caller still reaches resumeOnce afterwards.
        fun disconnectIfNeeded(flag: Boolean) {
            kotlin.runCatching {
                if (flag) {
                    gatt?.disconnect()
                    // Clearing gatt turns later helper calls into no-ops; closing is left to the
                    // STATE_DISCONNECTED branch of the callback.
                    gatt = null
                    if (AppLog.isLoggable(4, null)) {
                        AppLog.log(4, null, null, "[SCAN_PEN] - everscan disconnect  after get tcp info")
                    }
                }
            }
        }

        // Holds the SSID from the first read on non-Pro devices until the IP read completes; the
        // Pro path never sets it.
        var ssid = ""

        /** 读取IP和端口 */
        fun readScanDeviceIpPort() {
            val gattService = gatt?.getService(UUID.fromString(serviceUuid))
            if (gattService != null) {
                val readCharacteristic =
                    gattService.getCharacteristic(UUID.fromString(readIpUuid))
                if (readCharacteristic != null && (readCharacteristic.properties and BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                    gatt?.readCharacteristic(readCharacteristic)
                }
            } else {
                if (AppLog.isLoggable(4, null)) {
                    AppLog.log(4, null, null, "[SCAN_PEN] - gattService is null")
                }
            }
        }

        // Parses the Pro/ProPlus SSID characteristic as colon-separated text, ip first and port
        // second, with a third numeric mode part on ProPlus; any other characteristic yields null.
        fun readForPro(
            characteristic: BluetoothGattCharacteristic,
            everScanType: EverScanType
        ): Pair<Triple<String, String, Int>, Boolean>? {
            return when (characteristic.uuid.toString()) {
                readSsidUuid -> {
                    val value = characteristic.value

                    // This return exits readForPro directly; an absent or empty value gives null.
                    return if (value == null || value.isEmpty()) {
                        null
                    } else {
                        try {
                            val dataString = String(value)
                            var isEthSupport = false
                            // len is how many trailing colon-separated parts are kept for the
                            // ssid: 3 for ProPlus, 2 otherwise.
                            val len = if (everScanType.isProPlus()) {
                                3
                            } else {
                                2
                            }

                            if (AppLog.isLoggable(4, null)) {
                                AppLog.log(
                                    4, null, null,
                                    "[SCAN_PEN] - everscan ${everScanType.name} dataString = $dataString"
                                )
                            }

                            val parts = dataString.split(":")
                            val ip = parts[0]
                            val port = parts[1].toInt()
                            if (everScanType.isProPlus()) {
                                val internetMode = parts[2].toInt()
                                isEthSupport = internetMode.isEthernetMode()
                            }

                            val mostPart = parts.drop(parts.size - len)

                            // 使用 reduce 操作符合并子列表的其他部分
                            val ssid = mostPart.reduce { acc, part -> "$acc:$part" }

                            Pair(
                                first = Triple(ssid, ip, port),
                                second = isEthSupport,
                            )
                        } catch (e: Throwable) {
                            if (AppLog.isLoggable(6, null)) {
                                AppLog.log(6, null, e, "[SCAN_PEN] - everscan auto connect read ssid failed")
                            }
                            null
                        }
                    }
                }
                else -> {
                    null
                }
            }
        }

        // The callback owns the whole flow: each step is started from the previous step's
        // callback, so the order connect, MTU, discovery, reads is enforced by this chain rather
        // than by the caller.
        val libs = object : BluetoothGattCallback() {
            override fun onConnectionStateChange(iGatt: BluetoothGatt?, status: Int, newState: Int) {
                super.onConnectionStateChange(iGatt, status, newState)
                when (newState) {
                    BluetoothProfile.STATE_CONNECTED -> {
                        // Discovery waits for onMtuChanged; 180 is the size requested from the
                        // peer, and the granted mtu is not checked later.
                        iGatt?.requestMtu(180)
                    }
                    BluetoothProfile.STATE_DISCONNECTED -> {
                        // Closes both the callback's handle and the shared one; resumeOnce(null)
                        // reports a dropped link and does nothing if a result was already
                        // delivered.
                        iGatt?.close()
                        gatt?.close()
                        gatt = null
                        resumeOnce(null)
                    }
                    else -> {}
                }
            }

            override fun onMtuChanged(iGatt: BluetoothGatt?, mtu: Int, status: Int) {
                super.onMtuChanged(iGatt, mtu, status)
                // Discovery starts whatever the MTU status; a false or null return from
                // discoverServices ends the flow with null.
                if (iGatt?.discoverServices() != true) {
                    if (AppLog.isLoggable(4, null)) {
                        AppLog.log(4, null, null, "[SCAN_PEN] - everscan discover services failed")
                    }
                    iGatt?.close()
                    disconnectIfNeeded(disconnectAfterGet)
                    resumeOnce(null)
                }
            }

            override fun onServicesDiscovered(iGatt: BluetoothGatt?, status: Int) {
                super.onServicesDiscovered(iGatt, status)
                // Only the SSID read starts here; the IP read, when needed, is chained from its
                // read callback.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    readScanDeviceSSID()
                } else {
                    disconnectIfNeeded(disconnectAfterGet)
                    resumeOnce(null)
                }
            }

            override fun onCharacteristicRead(
                iGatt: BluetoothGatt,
                characteristic: BluetoothGattCharacteristic,
                status: Int
            ) {
                super.onCharacteristicRead(iGatt, characteristic, status)
                if (AppLog.isLoggable(4, null)) {
                    AppLog.log(
                        4, null, null,
                        "[SCAN_PEN] - everscan characteristic read status = $status, uuid = ${characteristic.uuid}"
                    )
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // The device type is looked up from the connected gatt on each read; Pro types
                    // finish after the first read.
                    val everScanType = EverScanDeviceManager.getTypeByGatt(iGatt)
                    if (everScanType.isProOrProPlus()) {
                        disconnectIfNeeded(disconnectAfterGet)
                        // For Pro types the first read is final even when readForPro returns null.
                        resumeOnce(readForPro(characteristic, everScanType))
                    } else {
                        when (characteristic.uuid.toString()) {
                            readSsidUuid -> {
                                // String(bytes) decodes with the platform default charset, which
                                // is UTF-8 on Android.
                                val ssidAsBytes = characteristic.value
                                if (ssidAsBytes != null && ssidAsBytes.isNotEmpty()) {
                                    ssid = String(ssidAsBytes)
                                    // Chains the second read; ssid is kept in the shared var for
                                    // the final result.
                                    readScanDeviceIpPort()
                                } else {
                                    disconnectIfNeeded(disconnectAfterGet)
                                    resumeOnce(null)
                                }
                            }
                            readIpUuid -> {
                                val value = characteristic.value
                                if (value != null && value.isNotEmpty()) {
                                    var ipStr = ""
                                    var portStr = ""

                                    for ((index, it) in value.withIndex()) {
                                        // %02x formats a negative Byte as its unsigned value, so
                                        // 0xc0 becomes "c0" and toInt(16) yields 192, not a
                                        // negative number.
                                        val hexString = String.format("%02x", it)
                                        if (AppLog.isLoggable(4, null)) {
                                            AppLog.log(
                                                4, null, null,
                                                "[SCAN_PEN] - everscan read index = $index, hexString=$hexString"
                                            )
                                        }
                                        /**
                                         * ip：byte1:byte2:byte3:byte4
                                         *
                                         * ipStr = "byte1.2.3.4"
                                         */
                                        if (index < 3) {
                                            ipStr += hexString.toInt(16)
                                            ipStr += "."
                                        } else if (index < 4) {
                                            ipStr += hexString.toInt(16)
                                        } else if (index > 5) {
                                            portStr += hexString
                                        }
                                    }

                                    // portStr stays empty when value has 6 bytes or fewer, and
                                    // toInt(16) then throws NumberFormatException.
                                    val port = portStr.toInt(16)

                                    if (AppLog.isLoggable(4, null)) {
                                        AppLog.log(
                                            4, null, null,
                                            "[SCAN_PEN] - everscan read ip = $ipStr, port = $port"
                                        )
                                    }
                                    disconnectIfNeeded(disconnectAfterGet)
                                    // The non-Pro path always reports false for the ethernet flag.
                                    resumeOnce(
                                        Pair(Triple(ssid, ipStr, port), false)
                                    )
                                }
                            }
                            else -> {}
                        }
                    }
                } else {
                    if (AppLog.isLoggable(4, null)) {
                        AppLog.log(4, null, null, "[SCAN_PEN] - everscan characteristic read failed")
                    }
                    // A failed read of either characteristic ends the flow with null.
                    disconnectIfNeeded(disconnectAfterGet)
                    resumeOnce(null)
                }
            }
        }

        // The application instance serves as the Context for both the system service lookup and
        // the GATT connection.
        val application = Evernote.getInstance()
        val bluetoothManager =
            application.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter = bluetoothManager.adapter
        // Without an adapter no callback is registered, so resuming directly here cannot collide
        // with resumeOnce.
        if (bluetoothAdapter == null) {
            continuation.resume(null)
        } else {
            // getRemoteDevice throws IllegalArgumentException for a malformed address rather than
            // returning null.
            val device: BluetoothDevice? = bluetoothAdapter.getRemoteDevice(macAddress)
            if (device == null) {
                continuation.resume(null)
            } else {
                // autoConnect is false, so this is a direct connection attempt; from API 23
                // TRANSPORT_LE forces LE transport for dual-mode devices.
                gatt = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    device.connectGatt(application, false, libs, BluetoothDevice.TRANSPORT_LE)
                } else {
                    device.connectGatt(application, false, libs)
                }
            }
        }
    }
}
