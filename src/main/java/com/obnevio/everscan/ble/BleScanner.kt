/*
 * Runs one process-wide BLE scan and reports EverScan devices to a single listener. startScan
 * stores the listener and starts a service-UUID-filtered BluetoothLeScanner scan when the BLE
 * feature is present. It always also starts a legacy startLeScan, then posts a 30-second timeout.
 * Both callback objects and the timeout task read the shared listener field. stopScan cancels the
 * timeout and both scans.
 */
package com.obnevio.everscan.ble

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import com.evernote.Evernote
import logging3.Timber as Logger

/**
 * BLE 扫描器
 * 提供 BLE 设备扫描功能，专门用于查找 EverScan 设备
 */
class BleScanner private constructor(private val application: Application) {

    companion object {
        @Volatile
        private var instance: BleScanner? = null

        /**
         * 获取单例实例（线程安全的双重检查锁定），如果实例不存在则创建
         * @param application 应用程序上下文
         * @return 实例
         */
        fun getInstance(application: Application): BleScanner {
            // Once the instance exists, the Application passed on later calls is ignored and the
            // first caller's Application is kept.
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = BleScanner(application)
                    }
                }
            }
            return instance!!
        }

    }

    /**
     * Replaced on each startScan, so only the most recent listener receives results, errors and
     * the timeout.
     */
    internal var listener: BleScanListener? = null
    private val scanTimeoutMillis: Long = 30_000L
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * One shared task instance, so removeCallbacks in stopScan cancels exactly the runnable that
     * startScan posted.
     */
    private var timeoutTask: Runnable = ScanTimeoutTask(this)
    private val scanCallback = LollipopScanCallback(this)
    private val leScanCallback: BluetoothAdapter.LeScanCallback = LegacyScanCallback(this)

    /**
     * 开始扫描设备
     * @param listener 扫描监听器
     */
    fun startScan(listener: BleScanListener) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - everscan start scan isSupportBleBlueTooth = ${isBleSupported()}")
        }
        this.listener = listener

        // Start scanning regular BLE devices if supported
        if (isBleSupported()) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - everscan start scan device SDK_INT >= 21")
            }
            // Only advertisements that carry this service UUID reach LollipopScanCallback.
            val scanFilter = ScanFilter.Builder()
                .setServiceUuid(ParcelUuid.fromString("0000ee00-0000-1000-8000-00805f9b34fb"))
                .build()

            val filters = mutableListOf(scanFilter)

            // Low-latency mode with report delay 0 delivers each result at once through
            // onScanResult instead of in batches.
            val settings = ScanSettings.Builder().apply {
                setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                setReportDelay(0)
            }.build()

            // bluetoothLeScanner is null when Bluetooth is off, and in that case this scan is
            // skipped without any error.
            BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner?.startScan(filters, settings, scanCallback)
        }

        // Also scan with the legacy LE scan API
        getBluetoothAdapter()?.startLeScan(leScanCallback)

        // Each call posts another timeout, and stopScan's removeCallbacks removes every pending
        // post of this same runnable.
        handler.postDelayed(timeoutTask, scanTimeoutMillis)
    }

    /**
     * 停止扫描设备
     */
    fun stopScan() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - everscan stopScanDevice")
        }
        // The timeout is removed first, so it is cancelled even if a stop call throws. Any
        // exception from stopping either scan is only logged.
        try {
            handler.removeCallbacks(timeoutTask)
            if (isBleSupported()) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[SCAN_PEN] - everscan stop scan device SDK_INT >= 21")
                }
                BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner?.stopScan(scanCallback)
            }
            getBluetoothAdapter()?.stopLeScan(leScanCallback)
        } catch (ex: Exception) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - everscan stop scan device ex =  $ex")
            }
        }
    }

    private fun getBluetoothAdapter(): BluetoothAdapter? {
        // The adapter is null on hardware without Bluetooth, and then the legacy start and stop
        // calls are skipped.
        return (application.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    }

    /**
     * 检查设备是否支持 BLE
     * @return 如果支持返回 true，否则返回 false
     */
    private fun isBleSupported(): Boolean {
        // Checks the hardware feature through Evernote.getAppContext rather than the stored
        // application. The result does not depend on whether Bluetooth is switched on.
        val context = Evernote.getAppContext()
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
    }
}
