/*
 * Callbacks through which the GATT service reports connection progress and data.
 */
package com.obnevio.calrazo.ble

interface GattEventListener {
    fun onConnected()
    fun onConnecting()
    fun onConnectFailed()
    fun onServicesReady()
    fun onDataReceived(data: ByteArray)
    fun onWriteComplete(data: ByteArray?)
}
