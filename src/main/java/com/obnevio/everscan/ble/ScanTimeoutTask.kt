/*
 * Posted by BleScanner.startScan. After 30 seconds it stops both scans, then reports a timeout
 * error to the current listener.
 */
package com.obnevio.everscan.ble

import logging3.Timber as Logger

/**
 * 扫描超时任务
 * 当扫描超时时触发
 */
internal class ScanTimeoutTask(private val scanner: BleScanner) : Runnable {
    override fun run() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - everscan scanTimeOut")
        }
        scanner.stopScan()
        scanner.listener?.onScanError(BleException("扫描超时"))
    }
}
