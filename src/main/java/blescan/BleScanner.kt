/*
 * Scans for nearby BLE devices on behalf of one ScanListener and reports those whose advertisement
 * passes EverScanUtil.isEverScanPayload. startScan stores the listener and, when LE is supported
 * and the nearby permission is held, starts a filtered scan through BleScanCallback. It also
 * starts the legacy adapter scan routed to onLeScan whenever an adapter exists, then arms a
 * 30-second timeout on the main looper. stopScan cancels that timeout and stops both scans. The
 * timeout itself calls stopScan and then reports a ScanError. getInstance hands out one shared
 * instance.
 */
package blescan

import android.annotation.SuppressLint
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import android.util.Log
import app.scan.EverScanUtil
import com.clj.fastble.utils.EvernoteUtils
import com.evernote.Evernote
import logging3.Timber as Logger

/**
 * The static instance holds the Application passed to the first getInstance call.
 */
@SuppressLint("StaticFieldLeak")
class BleScanner private constructor(private val application: Application) {
    /**
     * 30000 ms, so scanTimeOut runs 30 seconds after startScan unless stopScan removes it first.
     */
    private val timeoutMillis: Long = 30000
    private val handler: Handler = Handler(Looper.getMainLooper())
    private val timeoutRunnable: Runnable =
        Runnable { scanTimeOut() }
    /**
     * Receives this scanner so it can read listener when results arrive.
     */
    private val scanCallback = BleScanCallback(this)
    /**
     * Replaced on every startScan and not cleared by stopScan, so callbacks arriving after a stop
     * still reach the last listener.
     */
    internal var listener: ScanListener? = null

    companion object {
        @Volatile
        private var instance: BleScanner? = null

        /**
         * Double-checked locking: once the instance exists, the volatile read skips the lock. Only
         * the first caller's Application is kept, and later arguments are ignored.
         */
        fun getInstance(application: Application): BleScanner {
            return instance ?: synchronized(this) {
                instance ?: BleScanner(application).also { instance = it }
            }
        }
    }

    private val leScanCallback = BluetoothAdapter.LeScanCallback { device, rssi, scanRecord ->
        onLeScan(device, rssi, scanRecord)
    }

    /**
     * Legacy-scan path. It applies the same payload check as BleScanCallback, but without that
     * class's empty-record check or exception guard.
     */
    private fun onLeScan(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "everscan onLeScan device = $device")
        }
        if (EverScanUtil.isEverScanPayload(scanRecord)) {
            listener?.onDeviceFound(device, rssi, scanRecord)
        }
    }

    private fun scanTimeOut() {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - everscan scanTimeOut")
        }
        // Stops first, so no more results arrive after the error is reported.
        stopScan()
        listener?.onScanError(ScanError("扫描超时"))
    }

    private fun isBluetoothLeSupported(): Boolean {
        return Evernote.getAppContext().packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
    }

    fun startScan(listener: ScanListener) {

        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "everscan start scan isSupportBleBlueTooth = ${isBluetoothLeSupported()}")
        }

        this.listener = listener

        // Without LE support or the nearby permission, only the legacy scan below runs.
        if (isBluetoothLeSupported() && EvernoteUtils.hasNearbyPermission()) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "[SCAN_PEN] - everscan start scan device SDK_INT >= 21")
            }
            // Only advertisements that list this one service UUID reach BleScanCallback.
            val scanFilters: MutableList<ScanFilter> = mutableListOf()
            val scanFilter: ScanFilter = ScanFilter.Builder()
                .setServiceUuid(ParcelUuid.fromString("0000ee00-0000-1000-8000-00805f9b34fb"))
                .build()
            scanFilters.add(scanFilter)
            val builder = ScanSettings.Builder()
            builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            // A zero delay delivers each result at once instead of in batches.
            builder.setReportDelay(0)
            BluetoothAdapter.getDefaultAdapter()?.bluetoothLeScanner?.startScan(
                /* filters = */ scanFilters,
                /* settings = */ builder.build(),
                /* callback = */ scanCallback
            )
        }

        (application.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter?.startLeScan(
            leScanCallback
        )
        // A second startScan without stopScan posts this runnable again. The first one to fire
        // calls stopScan, whose removeCallbacks drops every pending copy.
        handler.postDelayed(timeoutRunnable, timeoutMillis)
    }

    fun stopScan() {

        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - everscan stopScanDevice")
        }

        // Failures while stopping are logged and swallowed, so callers of stopScan, including the
        // timeout, see no exception.
        try {
            // Cancelled first, so a manual stop does not also produce the timeout error later.
            handler.removeCallbacks(timeoutRunnable)
            if (isBluetoothLeSupported()) {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "[SCAN_PEN] - everscan stop scan device SDK_INT >= 21")
                }
                BluetoothAdapter.getDefaultAdapter()?.bluetoothLeScanner?.stopScan(scanCallback)
            }
            (application.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter?.stopLeScan(
                leScanCallback
            )
        } catch (ex: Exception) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "everscan stop scan device ex =  $ex")
            }
        }
    }

}
