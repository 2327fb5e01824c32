/*
 * Receives results and failures from the platform BLE scanner that BleScanner starts, and passes
 * them to that scanner's current listener. Failures with one of four known error codes become a
 * named ScanError. Results pass through a chain of early returns and are forwarded only when the
 * raw advertisement bytes pass EverScanUtil.isEverScanPayload. The listener is read from
 * BleScanner at each callback, so it is whichever listener the latest startScan set.
 */
package blescan

import android.annotation.TargetApi
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.os.Build.VERSION_CODES
import android.util.Log
import app.scan.EverScanUtil
import logging3.Timber as Logger

/**
 * ScanCallback exists only from API 21, hence the target level on this class.
 */
@TargetApi(VERSION_CODES.LOLLIPOP)
class BleScanCallback(private val bleScanner: BleScanner) : ScanCallback() {

    override fun onScanFailed(errorCode: Int) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - everscan onScanFailed errorCode = $errorCode")
        }
        super.onScanFailed(errorCode)
        // Error codes other than these four are only logged, and the listener hears nothing about
        // them.
        when (errorCode) {
            SCAN_FAILED_ALREADY_STARTED -> bleScanner.listener?.onScanError(ScanError("ALREADY_STARTED"))
            SCAN_FAILED_APPLICATION_REGISTRATION_FAILED -> bleScanner.listener?.onScanError(ScanError("APPLICATION_REGISTRATION_FAILED"))
            SCAN_FAILED_INTERNAL_ERROR -> bleScanner.listener?.onScanError(ScanError("INTERNAL_ERROR"))
            SCAN_FAILED_FEATURE_UNSUPPORTED -> bleScanner.listener?.onScanError(ScanError("FEATURE_UNSUPPORTED"))
        }
    }

    /**
     * Runs once per reported advertisement. Any exception inside is logged and dropped, so a
     * malformed record neither reaches the listener nor propagates out of this callback.
     */
    override fun onScanResult(callbackType: Int, result: ScanResult) {
        super.onScanResult(callbackType, result)
        try {

            // Each isLoggable guard keeps the message string from being built when INFO logging is
            // off.
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "everscan currentThread.name = " + Thread.currentThread().name)
            }

            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "everscan result = $result")
            }

            val scanRecord: ScanRecord = result.scanRecord ?: return

            // Manufacturer data is only logged, one line per company key, and plays no part in
            // deciding whether to forward the result.
            scanRecord.manufacturerSpecificData?.let {
                repeat(it.size()) { index ->
                    val key: Int = it.keyAt(index)
                    val value = it.valueAt(index)
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "everscan key = $key, value = ${EverScanUtil.toHex(value)}")
                    }
                }
            }

            // A missing or empty raw record ends the callback without notifying the listener.
            val bytes: ByteArray = scanRecord.bytes ?: return

            if (bytes.isEmpty()) return

            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "everscan bytes = ${EverScanUtil.toHex(bytes)}")
            }

            // The full raw record, not the parsed ScanRecord, is checked here and passed on.
            if (EverScanUtil.isEverScanPayload(bytes)) {
                bleScanner.listener?.onDeviceFound(
                    device = result.device,
                    rssi = result.rssi,
                    scanRecord = bytes
                )
            }
        } catch (ex: Exception) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "[SCAN_PEN] - everscan onScanResult exception ex =  $ex")
            }
        }
    }
}
