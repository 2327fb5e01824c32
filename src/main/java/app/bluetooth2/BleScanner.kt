/*
 * Scans for Bluetooth LE devices with settings taken from a Builder, passes each matching result
 * to a ScanListener, and stops itself after a timeout. startScan chooses a path by checking the
 * BLE system feature and the nearby-permission check. If either fails it uses the legacy
 * LeScanCallback; otherwise it uses BluetoothLeScanner with one service-UUID ScanFilter per
 * configured UUID. Either way it posts stopScanTask on the handler. Both callbacks feed
 * dispatchDevice, which drops results without a scan record and applies the DeviceFilter list.
 * stopScan cancels the pending timeout and runs the same check again to decide which scan to stop.
 */
package app.bluetooth2

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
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
import logging3.Timber as AppLog

/**
 * init reads all settings from the Builder once. getUuids and getFilters return the Builder's own
 * mutable lists, so later additions to the Builder are seen by this scanner.
 */
class BleScanner constructor(context: Context, builder: Builder) {

    private var uuidFilters: List<String?> = arrayListOf()
    private var deviceFilters: List<DeviceFilter> = arrayListOf()
    private var context: Context? = null
    private var listener: ScanListener? = null
    /**
     * The value is in milliseconds and is overwritten in init by the Builder's value, which also
     * defaults to 30000 (30 seconds).
     */
    private var timeoutMillis: Long = 30000L
    /**
     * If this is null, startScan posts no timeout and stopScan has nothing to remove.
     */
    private var handler: Handler? = null

    // 扫描超时后停止扫描并回调错误
    private val stopScanTask = Runnable {
        if (AppLog.isLoggable(4, null)) AppLog.log(4, null, null, FLAG_PREFIX + "blescan device TimeOut")
        // stopScan removes this runnable from the handler while it is running, which has no effect
        // on the current run; the listener hears of the timeout only after the scan is stopped.
        stopScan()
        listener?.onScanError(ScanError("扫描超时"))
    }

    private val scanCallback: ScanCallback = object : ScanCallback() {
        // Any exception from dispatchDevice, including one thrown by a DeviceFilter or by the
        // listener, is caught and logged here so it does not escape the callback.
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            super.onScanResult(callbackType, result)
            try {
                if (AppLog.isLoggable(4, null)) AppLog.log(4, null, null, FLAG_PREFIX + "blescan filterResult")
                dispatchDevice(result.device, result.rssi, result.scanRecord?.bytes)
            } catch (e: Exception) {
                if (AppLog.isLoggable(4, null)) AppLog.log(4, null, null, FLAG_PREFIX + "blescan onScanResult exception ex =  $e")
            }
        }

        override fun onScanFailed(errorCode: Int) {
            if (AppLog.isLoggable(4, null)) AppLog.log(4, null, null, FLAG_PREFIX + "blescan onScanFailed errorCode = $errorCode")
            super.onScanFailed(errorCode)
            // Only these four codes reach the listener; any other error code is logged and then
            // dropped without an onScanError call.
            when (errorCode) {
                SCAN_FAILED_ALREADY_STARTED -> listener?.onScanError(ScanError("ALREADY_STARTED"))
                SCAN_FAILED_APPLICATION_REGISTRATION_FAILED -> listener?.onScanError(
                    ScanError("APPLICATION_REGISTRATION_FAILED")
                )
                SCAN_FAILED_INTERNAL_ERROR -> listener?.onScanError(ScanError("INTERNAL_ERROR"))
                SCAN_FAILED_FEATURE_UNSUPPORTED -> listener?.onScanError(ScanError("FEATURE_UNSUPPORTED"))
            }
        }
    }

    /**
     * Unlike scanCallback, this legacy path has no try/catch, so an exception from a filter or the
     * listener propagates out of onLeScan.
     */
    private val leScanCallback = BluetoothAdapter.LeScanCallback { device, rssi, scanRecord ->
        if (AppLog.isLoggable(4, null)) AppLog.log(4, null, null, FLAG_PREFIX + "blescan onLeScan device = $device")
        dispatchDevice(device, rssi, scanRecord)
    }

    init {
        this.context = context
        listener = builder.getListener()
        uuidFilters = builder.getUuids()
        deviceFilters = builder.getFilters()
        timeoutMillis = builder.getTimeoutMillis()
        handler = builder.getHandler()
    }

    /**
     * Results are reported once per matching filter, not once per device. With no filters every
     * result is reported once; with filters A and B that both match, onDeviceFound fires twice for
     * the same result.
     */
    private fun dispatchDevice(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray?) {
        scanRecord ?: run {
            if (AppLog.isLoggable(4, null)) AppLog.log(4, null, null, FLAG_PREFIX + "blescan scanRecord is null")
            return
        }
        deviceFilters.also {
            if (it.isEmpty()) { listener?.onDeviceFound(device, rssi, scanRecord) }
            else {
                for (deviceFilter in it) {
                    if (deviceFilter.matches(device, rssi, scanRecord)) {
                        listener?.onDeviceFound(device, rssi, scanRecord)
                    }
                }
            }
        }
    }

    private fun getBluetoothAdapter(): BluetoothAdapter? {
        // context is set non-null in init, and the non-null cast would throw if the lookup ever
        // returned null.
        val bluetoothManager = context?.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        return bluetoothManager.adapter
    }

    /**
     * Reads the feature flag through the global application context rather than the context field.
     */
    private fun isBleSupported(): Boolean =
        Evernote.getAppContext().packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)

    fun startScan() {
        if (AppLog.isLoggable(4, null)) AppLog.log(4, null, null, FLAG_PREFIX + "blescan start scan isSupportBleBlueTooth = ${isBleSupported()}")
        // On the legacy path the UUID list is never applied; only the DeviceFilters narrow the
        // results.
        if (!isBleSupported() || !com.clj.fastble.utils.EvernoteUtils.hasNearbyPermission()) getBluetoothAdapter()?.startLeScan(leScanCallback)
        else {
            if (AppLog.isLoggable(4, null)) AppLog.log(4, null, null, FLAG_PREFIX + "blescan start scan device SDK_INT >= 21")
            // An empty UUID list means no service filtering. A malformed UUID string throws out of
            // startScan before the scan starts or the timeout is posted.
            val scanFilters = ArrayList<ScanFilter>()
            for (string in uuidFilters) {
                val builder = ScanFilter.Builder()
                scanFilters.add(builder.setServiceUuid(ParcelUuid.fromString(string)).build())
            }
            val builder = ScanSettings.Builder().apply {
                // Low latency with a report delay of 0 delivers each result to onScanResult as
                // soon as it is found, instead of in batches.
                setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                setReportDelay(0L)
            }
            // The default adapter is used here, not getBluetoothAdapter. If it or its LE scanner
            // is null, no scan starts, but the timeout below is still posted, so the listener
            // later gets the timeout error.
            BluetoothAdapter.getDefaultAdapter()?.bluetoothLeScanner?.startScan(
                scanFilters,
                builder.build(),
                scanCallback
            )
        }
        // Each call posts another copy; removeCallbacks in stopScan clears every pending copy of
        // stopScanTask.
        handler?.postDelayed(stopScanTask, timeoutMillis)
    }

    fun stopScan() {
        if (AppLog.isLoggable(4, null)) AppLog.log(4, null, null, FLAG_PREFIX + "blescan stopScanDevice")
        try {
            // The timeout is cancelled first so that a manual stop never triggers the timeout
            // error afterwards.
            handler?.removeCallbacks(stopScanTask)
            // The check is evaluated again at stop time, so the path stopped is the one it selects
            // now; any exception on either path is swallowed by the catch below.
            if (!isBleSupported() || !com.clj.fastble.utils.EvernoteUtils.hasNearbyPermission()) getBluetoothAdapter()?.stopLeScan(leScanCallback)
            else {
                if (AppLog.isLoggable(4, null)) AppLog.log(4, null, null, FLAG_PREFIX + "blescan stop scan device SDK_INT >= 21")
                BluetoothAdapter.getDefaultAdapter()?.bluetoothLeScanner?.stopScan(scanCallback)
            }
        } catch (e: Exception) {
            if (AppLog.isLoggable(4, null)) AppLog.log(4, null, null, FLAG_PREFIX + "blescan stop scan device ex =  $e")
        }
    }

    class Builder {
        private val uuids: MutableList<String?> = arrayListOf()
        private val filters: MutableList<DeviceFilter> = arrayListOf()
        private var listener: ScanListener? = null
        /**
         * Milliseconds. A value of 0 fires the timeout as soon as the handler runs the posted
         * task.
         */
        private var timeoutMillis: Long = 30000L
        /**
         * No setter exists for this field, so every scanner gets a handler on the main looper and
         * its timeout runs on the main thread.
         */
        private var handler: Handler? = Handler(Looper.getMainLooper())

        fun addUuid(uuid: String): Builder {
            uuids.add(uuid)
            return this
        }

        fun addFilter(filter: DeviceFilter): Builder {
            filters.add(filter)
            return this
        }

        fun setListener(listener: ScanListener): Builder {
            this.listener = listener
            return this
        }

        fun setTimeoutMillis(timeoutMillis: Long): Builder {
            this.timeoutMillis = timeoutMillis
            return this
        }

        /**
         * Returns the live list, not a copy.
         */
        fun getUuids(): List<String?> = uuids

        fun getFilters(): List<DeviceFilter> = filters

        fun getListener(): ScanListener? = listener

        fun getTimeoutMillis(): Long = timeoutMillis

        fun getHandler(): Handler? = handler
    }

    companion object {
        /**
         * Prepended to every log message this class writes.
         */
        private const val FLAG_PREFIX = "yx_bluetooth"

        /** The scan timeout: stops the scan, then reports the timeout to the listener. */
        @JvmStatic
        fun onScanTimeout(scanner: BleScanner) = scanner.stopScanTask.run()
    }
}
