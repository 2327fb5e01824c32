/*
 * Writes command payloads to a GATT service and hands received response bytes to the dispatcher.
 * requestSync returns the write outcome, while request stores it in lastResult for getLastResult;
 * a null service yields false either way. The cmd byte is only logged, and only requestData is
 * written.
 */
package com.obnevio.calrazo.ble

import logging3.Timber as b
import com.obnevio.calrazo.util.byteToHex
import app.calrazo.CalraZoDispatcher
import com.obnevio.calrazo.viewmodel.CalraZoViewModel

class CalraZoBleRequester(
    private val gattService: CalraZoBleGattService?,
    private val responseOwner: CalraZoViewModel.ResponseActionEventOwner
) : CalraZoRequestChannel {
    /**
     * Starts false and changes only in request, so requestSync calls leave it untouched.
     */
    private var lastResult: Boolean = false

    override fun getLastResult(): Boolean {
        return lastResult
    }

    override fun requestSync(cmd: Byte, requestData: ByteArray): Boolean {
        if (b.isLoggable(4, null)) {
            b.log(4, null, null, "[EVER_PIN] - request cmd:${byteToHex(cmd)}")
        }
        if (gattService == null) {
            if (b.isLoggable(5, null)) {
                b.log(5, null, null, "[EVER_PIN] - requestSync cmd ${byteToHex(cmd)} error:calraZoBleGattService is null")
            }
            return false
        }
        return gattService.writeData(requestData)
    }

    override fun request(cmd: Byte, requestData: ByteArray) {
        if (b.isLoggable(4, null)) {
            b.log(4, null, null, "[EVER_PIN] - request cmd:${byteToHex(cmd)}")
        }
        if (gattService == null) {
            if (b.isLoggable(5, null)) {
                b.log(5, null, null, "[EVER_PIN] - request cmd ${byteToHex(cmd)} error:calraZoBleGattService is null")
            }
            lastResult = false
            return
        }
        lastResult = gattService.writeData(requestData)
    }

    override fun notifyResponse(data: ByteArray) {
        // Passes the owner given at construction along with the raw bytes.
        CalraZoDispatcher.onReceiveData(responseOwner, data)
    }
}
