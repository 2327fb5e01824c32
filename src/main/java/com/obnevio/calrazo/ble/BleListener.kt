/*
 * Callback interface for connection progress, failure, service readiness and transferred data
 * bytes.
 */
package com.obnevio.calrazo.ble

interface BleListener {

    fun onConnected()
    fun onConnecting()
    fun onServicesReady()
    fun onConnectFailed()
    fun onDataReceived(data: ByteArray)
    fun onDataWritten(data: ByteArray?)
}
