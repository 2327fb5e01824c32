package com.obnevio.everscan.ble

import android.bluetooth.BluetoothDevice

/**
 * BLE 扫描监听器
 * 用于接收扫描结果的回调
 */
interface BleScanListener {
    /**
     * 发现设备时的回调
     * @param device 发现的蓝牙设备
     * @param rssi 信号强度
     * @param scanRecord 扫描记录
     */
    fun onDeviceFound(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray)

    /**
     * 扫描出错时的回调
     * @param bleException 异常信息
     */
    fun onScanError(bleException: BleException)
}
