/*
 * Handles results and failures from the filtered BluetoothLeScanner scan that BleScanner starts.
 * Failures with one of four known codes become a named BleException for the listener. For each
 * result, the manufacturer data is logged per key. Then the full raw advertisement bytes are
 * checked with HexUtils.isEverScanRecord, and if accepted they are passed to the listener with the
 * device and RSSI.
 */
package com.obnevio.everscan.ble

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.util.SparseArray
import com.obnevio.everscan.util.HexUtils
import logging3.Timber as Logger

/**
 * Lollipop (API 21+) 扫描回调
 * 处理 BluetoothLeScanner 的扫描结果
 */
internal class LollipopScanCallback(private val scanner: BleScanner) : ScanCallback() {
    override fun onScanFailed(errorCode: Int) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - everscan onScanFailed errorCode = $errorCode")
        }
        super.onScanFailed(errorCode)
        // Only these four codes reach the listener; any other code is only logged above.
        when (errorCode) {
            ScanCallback.SCAN_FAILED_ALREADY_STARTED -> {
                scanner.listener?.onScanError(BleException("ALREADY_STARTED"))
            }
            ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED -> {
                scanner.listener?.onScanError(BleException("APPLICATION_REGISTRATION_FAILED"))
            }
            ScanCallback.SCAN_FAILED_INTERNAL_ERROR -> {
                scanner.listener?.onScanError(BleException("INTERNAL_ERROR"))
            }
            ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED -> {
                scanner.listener?.onScanError(BleException("FEATURE_UNSUPPORTED"))
            }
        }
    }


    override fun onScanResult(callbackType: Int, result: ScanResult) {
        super.onScanResult(callbackType, result)
        // Any exception from reading or logging the record is caught and logged here, and so is an
        // exception thrown by the listener's onDeviceFound.
        try {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - everscan currentThread.name = ${Thread.currentThread().name}")
            }
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - everscan result = $result")
            }
            // A result without a scan record is skipped entirely, with no listener call.
            result.scanRecord?.also { scanRecord: ScanRecord ->
                scanRecord.manufacturerSpecificData?.also { manufacturerSpecificData: SparseArray<ByteArray> ->
                    val size = manufacturerSpecificData.size()
                    // Keys are manufacturer identifiers; this loop only logs them and has no
                    // effect on matching.
                    for (i in 0 until size) {
                        val key = manufacturerSpecificData.keyAt(i)
                        val value = manufacturerSpecificData.valueAt(i)
                        if (Logger.isLoggable(4, null)) {
                            Logger.log(
                                4, null, null,
                                "[SCAN_PEN] - everscan key = $key, value = ${HexUtils.toHexString(value)}"
                            )
                        }
                    }
                }
                // The whole advertisement byte array is checked, not the manufacturer data, and a
                // null or empty array is skipped.
                scanRecord.bytes?.takeIf { it.isNotEmpty() }?.also { bytes: ByteArray ->
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(
                            4, null, null,
                            "[SCAN_PEN] - everscan bytes = ${HexUtils.toHexString(bytes)}"
                        )
                    }
                    if (HexUtils.isEverScanRecord(bytes)) {
                        // Passes the same bytes that were checked, so the listener receives the
                        // raw record.
                        scanner.listener?.onDeviceFound(result.device, result.rssi, bytes)
                    }
                }

            }
        } catch (ex: Exception) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - everscan onScanResult exception ex =  $ex")
            }
        }
    }
}
