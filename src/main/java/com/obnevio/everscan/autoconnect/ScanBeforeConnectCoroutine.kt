/*
 * Runs a BLE scan until a device whose address equals deviceInfo.equipmentId is seen or the
 * scanner reports an error, suspending the caller meanwhile. The listener, an accept-all filter
 * and the timeout are set on the builder before the scanner exists; the scanner reference is
 * assigned afterwards so the listener can stop it. An atomic flag lets the first outcome win,
 * resuming with true when the device is found and false on error.
 */
package com.obnevio.everscan.autoconnect

import android.bluetooth.BluetoothDevice
import app.bluetooth2.BleScanner
import app.bluetooth2.DeviceFilter
import app.bluetooth2.ScanError
import app.bluetooth2.ScanListener
import com.evernote.Evernote
import com.obnevio.everscan.device.EverScanDeviceInfo
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import logging3.Timber as AppLog

/**
 * timeOut is passed to setTimeoutMillis, so it is in milliseconds.
 */
suspend fun scanForDevice(timeOut: Long, deviceInfo: EverScanDeviceInfo): Boolean {
    return suspendCoroutine { continuation ->
        var scanner: BleScanner? = null
        val resumed = AtomicBoolean(false)
        val builder = BleScanner.Builder().apply {
            setListener(object : ScanListener {
                override fun onDeviceFound(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray?) {
                    // Address match is case-sensitive string equality, so equipmentId must use the
                    // same letter case as BluetoothDevice.address, which is uppercase on Android.
                    if(device.address == deviceInfo.equipmentId) {
                        if (resumed.compareAndSet(false, true)) {
                            if (AppLog.isLoggable(4, null)) {
                                AppLog.log(
                                    4, null, null,
                                    "[SCAN_PEN] - everscan scan found device: ${device.address}"
                                )
                            }
                            continuation.resume(true)
                        } else {
                            if (AppLog.isLoggable(4, null)) {
                                AppLog.log(4, null, null, "[SCAN_PEN] - everscan scan result, but already resumed")
                            }
                        }
                        // Stops scanning whether or not this call was the one that resumed; later
                        // sightings only log.
                        scanner?.stopScan()
                    }
                }

                override fun onScanError(error: ScanError) {
                    if (resumed.compareAndSet(false, true)) {
                        if (AppLog.isLoggable(4, null)) {
                            AppLog.log(4, null, null, "[SCAN_PEN] - everscan scan failed, ${error.getMessage()}")
                        }
                        continuation.resume(false)
                    } else {
                        if (AppLog.isLoggable(4, null)) {
                            AppLog.log(4, null, null, "[SCAN_PEN] - everscan scan failed, but already resumed")
                        }
                    }
                    scanner?.stopScan()
                }
            })
            addFilter(object : DeviceFilter {
                override fun matches(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray?): Boolean {
                    // Accepts every device, leaving the match to the address check in
                    // onDeviceFound.
                    return true
                }

            })
            setTimeoutMillis(timeOut)
        }

        val application = Evernote.getAppContext()

        val bleScanner = BleScanner(application, builder)
        // Assigned before startScan so the listener sees a non-null scanner when it calls
        // stopScan.
        scanner = bleScanner
        bleScanner.startScan()
    }
}
