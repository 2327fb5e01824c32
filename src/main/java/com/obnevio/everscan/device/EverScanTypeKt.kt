/*
 * Helpers over EverScanType: resolving a Bluetooth connection's model through
 * EverScanDeviceManager, testing for the pro models, and a per-model quota of 0, 5 or 10.
 */
package com.obnevio.everscan.device

import android.bluetooth.BluetoothGatt

fun getEverScanType(gatt: BluetoothGatt): EverScanType {
    return EverScanDeviceManager.getTypeByGatt(gatt)
}

fun EverScanType.isProPlus(): Boolean {
    return this == EverScanType.PRO_PLUS
}

fun EverScanType.isProOrProPlus(): Boolean {
    return this == EverScanType.PRO || this.isProPlus()
}

fun EverScanType.getQuota(): Int {
    return when(this) {
        EverScanType.STD -> 0
        EverScanType.PRO -> 5
        EverScanType.PRO_PLUS -> 10
    }
}
