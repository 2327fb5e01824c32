/*
 * Runs a Bluetooth LE scan, filters its results and reports them to a ScanResultCallback, then
 * stops itself after a timeout. A BleScannerBuilder collects the callback, service UUIDs and
 * timeout, and the init block copies them into the scanner. startScan uses the BluetoothLeScanner
 * path when the device reports the LE feature, and the older adapter startLeScan path otherwise.
 * It then schedules timeoutRunnable on the main-looper handler. Both scan callbacks feed
 * dispatchResult. stopScan takes the same branch as startScan, so it stops the callback that was
 * started.
 */
package app.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import com.evernote.Evernote
import logging3.Timber as Logger

/**
 * The builder is the only source of configuration; context is read only by the bluetoothAdapter
 * getter.
 */
class BleScanner constructor(private val context: Context?, builder: BleScannerBuilder) {
    private var callback: ScanResultCallback? = null
    private var serviceUuids: List<String> = ArrayList()
    private var filters: List<DeviceFilter> = ArrayList()
    /**
     * The default is 30 * 1000 = 30000 ms, and init replaces it with the builder's value.
     */
    private var timeoutMillis: Long = 30 * 1000
    private var handler: Handler? = null
    /**
     * Inside this lambda, this is the BleScanner instance, so the timeout stops this scanner and
     * reports to its callback.
     */
    private var timeoutRunnable: Runnable = Runnable { onScanTimeout(this) }

    /**
     * Looked up from the context's BluetoothManager on every access; only the startLeScan and
     * stopLeScan branch uses it.
     */
    private val bluetoothAdapter: BluetoothAdapter?
        private get() {
            val bluetoothManager = context?.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            return bluetoothManager.adapter
        }

    /**
     * Start and stop each query this, so both take the same branch as long as the feature flag
     * stays the same.
     */
    private fun isBleSupported(): Boolean {
        return Evernote.getAppContext().packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
    }

    fun startScan() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "yx_bluetooth" + "blescan start scan isSupportBleBlueTooth = " + isBleSupported())
        }
        if (isBleSupported()) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "yx_bluetooth" + "blescan start scan device SDK_INT >= 21")
            }
            // One ScanFilter per service UUID; with no UUIDs the list stays empty and every
            // advertiser is reported. A malformed UUID string makes ParcelUuid.fromString throw
            // before any scan starts.
            val filters: MutableList<ScanFilter> = ArrayList()
            for (serviceUuid in this.serviceUuids) {
                val filter = ScanFilter.Builder()
                        .setServiceUuid(ParcelUuid.fromString(serviceUuid))
                        .build()
                filters.add(filter)
            }
            val builder: ScanSettings.Builder = ScanSettings.Builder()
            builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            // A report delay of 0 sends each result to onScanResult at once instead of in batches.
            builder.setReportDelay(0L)
            val bluetoothAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            val bluetoothScanner: BluetoothLeScanner? = bluetoothAdapter.bluetoothLeScanner
            // If the adapter has no LE scanner, nothing starts, but the timeout below is still
            // scheduled.
            bluetoothScanner?.startScan(filters, builder.build(), scanCallback)

        } else {
            bluetoothAdapter?.startLeScan(leScanCallback)
        }
        // After timeoutMillis (30000 by default), the runnable calls onScanTimeout on the main
        // thread, because the builder's handler uses the main looper.
        handler?.postDelayed(timeoutRunnable, timeoutMillis)
    }

    fun stopScan() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "yx_bluetooth" + "blescan stopScanDevice")
        }

        try {
            // Cancelling the pending timeout first keeps it from reporting a timeout failure after
            // a manual stop.
            handler?.removeCallbacks(timeoutRunnable)

            if (isBleSupported()) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "yx_bluetooth" + "blescan stop scan device SDK_INT >= 21")
                }
                val bluetoothAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                val bluetoothScanner: BluetoothLeScanner? = bluetoothAdapter.bluetoothLeScanner
                bluetoothScanner?.stopScan(scanCallback)
            } else {
                bluetoothAdapter?.stopLeScan(leScanCallback)
            }
        } catch (ex: Exception) {
            // Any failure while stopping is only logged; the callback gets no onScanFailed.
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "yx_bluetooth" + "blescan stop scan device ex =  $ex")
            }
        }

    }

    /**
     * The fluent setters return the builder so calls can chain; the handler is fixed to the main
     * looper, and filters is a public list the caller fills directly.
     */
    class BleScannerBuilder {
        var callback: ScanResultCallback? = null
            private set
        val serviceUuids: MutableList<String> = ArrayList()
        val filters: MutableList<DeviceFilter> = ArrayList()
        var timeoutMillis: Long = 30 * 1000
            private set
        val handler: Handler = Handler(Looper.getMainLooper())

        fun setCallback(scanResultCallback: ScanResultCallback): BleScannerBuilder {
            callback = scanResultCallback
            return this
        }

        fun addServiceUuid(scanServiceUUIDFilter: String): BleScannerBuilder {
            serviceUuids.add(scanServiceUUIDFilter)
            return this
        }

        fun setTimeoutMillis(millis: Long): BleScannerBuilder {
            timeoutMillis = millis
            return this
        }
    }

    /**
     * The builder's lists are assigned by reference, so later changes to the builder's
     * serviceUuids or filters show up in this scanner.
     */
    init {
        callback = builder.run { callback }
        serviceUuids = builder.run { serviceUuids }
        filters = builder.run { filters }
        timeoutMillis = builder.run { timeoutMillis }
        handler = builder.run { handler }
    }

    companion object {

        private fun dispatchResult(scanner: BleScanner, device: BluetoothDevice, rssi: Int, scanRecord: ByteArray?) {
            val bleScanner: BleScanner = scanner
            // Results without a scan record are dropped and never reach the callback.
            if (scanRecord == null) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "yx_bluetooth" + "blescan scanRecord is null")
                }
                return
            }

            // With no filters, every result is passed on; otherwise the callback fires once per
            // matching filter, so a device that matches two filters is reported twice.
            if (bleScanner.filters.size == 0) {
                bleScanner.callback?.onDeviceFound(device, rssi, scanRecord)
            } else {
                for (filter in bleScanner.filters) {
                    if (filter.matches(device, rssi, scanRecord)) {
                        bleScanner.callback?.onDeviceFound(device, rssi, scanRecord)
                    }
                }
            }
        }

        /**
         * stopScan also removes the timeout runnable; the timeout is then reported as a failure
         * through onScanFailed.
         */
        private fun onScanTimeout(scanner: BleScanner) {
            val bleScanner: BleScanner = scanner
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "yx_bluetooth" + "blescan device TimeOut")
            }
            bleScanner.stopScan()
            val err = ScanError("扫描超时")
            bleScanner.callback?.onScanFailed(err)
        }
    }

    private val scanCallback: ScanCallback = object : ScanCallback() {
        override fun onScanFailed(errorCode: Int) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "yx_bluetooth" + "blescan onScanFailed errorCode = " + errorCode)
            }
            super.onScanFailed(errorCode)
            val bleScanner: BleScanner = this@BleScanner
            // Only the four listed codes reach the callback; any other code is only logged.
            when (errorCode) {
                ScanCallback.SCAN_FAILED_ALREADY_STARTED -> {
                    val scanFailed = ScanError("ALREADY_STARTED")
                    bleScanner.callback?.onScanFailed(scanFailed)
                }
                ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED -> {
                    val scanFailed = ScanError("APPLICATION_REGISTRATION_FAILED")
                    bleScanner.callback?.onScanFailed(scanFailed)
                }
                ScanCallback.SCAN_FAILED_INTERNAL_ERROR -> {
                    val scanFailed = ScanError("INTERNAL_ERROR")
                    bleScanner.callback?.onScanFailed(scanFailed)
                }
                ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED -> {
                    val scanFailed = ScanError("FEATURE_UNSUPPORTED")
                    bleScanner.callback?.onScanFailed(scanFailed)
                }
            }
        }

        override fun onScanResult(callbackType: Int, result: ScanResult) {
            super.onScanResult(callbackType, result)
            try {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "yx_bluetooth" + "blescan filterResult")
                }
                val device: BluetoothDevice = result.device
                // A null scanRecord becomes a null byte array, which dispatchResult drops.
                // Exceptions thrown here, including from the client's onDeviceFound, are caught
                // and logged.
                dispatchResult(this@BleScanner, device, result.rssi, result.scanRecord?.bytes)
            } catch (ex: Exception) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "yx_bluetooth" + "blescan onScanResult exception ex =  $ex")
                }
            }
        }
    }

    /**
     * The startLeScan branch uses this callback, which passes the raw advertisement bytes to
     * dispatchResult unchanged.
     */
    private val leScanCallback: BluetoothAdapter.LeScanCallback = object : BluetoothAdapter.LeScanCallback {
        override fun onLeScan(device: BluetoothDevice?, rssi: Int, scanRecord: ByteArray?) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "yx_bluetooth" + "blescan onLeScan device = $device")
            }
            dispatchResult(this@BleScanner, device!!, rssi, scanRecord)
        }
    }


}
