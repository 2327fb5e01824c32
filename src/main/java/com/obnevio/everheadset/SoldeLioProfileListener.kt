/*
 * Receives a Bluetooth profile proxy and checks, by address, whether the device this listener was
 * built for is among the proxy's connected devices. On a match it sets the manager state to 1 and
 * has the command service send command 2 to that device. When there is no match, or the proxy is
 * null or lists no connected devices, it only logs.
 */
package com.obnevio.everheadset

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import com.evernote.util.StringUtils2
import logging3.Timber as AppLogger

/**
 * 蓝牙连接代理
 */
class SoldeLioProfileListener(private val device: BluetoothDevice, private val service: SoldeLioCommandService) : BluetoothProfile.ServiceListener {
    @SuppressLint("MissingPermission")
    override fun onServiceConnected(profile: Int, proxy: BluetoothProfile?) {
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "[EVER_BUDS] - Ever pods command service ProfileProxy onServiceConnected")
        }
        if (proxy == null || proxy.connectedDevices.isNullOrEmpty()) {
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "[EVER_BUDS] - Ever pods command service proxy is empty!")
            }
            return
        }
        var isExit = false
        for (connectedDevice in proxy.connectedDevices) {
            // Addresses are compared as strings with StringUtils2.isEqual, and the loop stops at
            // the first match.
            if (StringUtils2.isEqual(device.address, connectedDevice.address)) {
                isExit = true
                break
            }
        }
        if (isExit) {
            SoldeLioManager.getInstance().setState(1)
            SoldeLioCommandService.sendCommand(service, 2, device)
        }
        else {
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "[EVER_BUDS] - Ever pods command service 没有连接系统蓝牙耳机!")
            }
        }
    }


    override fun onServiceDisconnected(profile: Int) {
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "[EVER_BUDS] - Ever pods command service ProfileProxy onServiceDisconnected")
        }
    }
}
