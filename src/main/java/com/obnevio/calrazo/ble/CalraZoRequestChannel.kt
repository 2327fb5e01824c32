/*
 * Channel contract: send a command payload with or without a returned outcome, read the last
 * outcome, and forward response bytes.
 */
package com.obnevio.calrazo.ble

interface CalraZoRequestChannel {

    fun getLastResult(): Boolean

    fun requestSync(cmd: Byte, requestData: ByteArray): Boolean

    fun request(cmd: Byte, requestData: ByteArray)

    fun notifyResponse(data: ByteArray)
}
