/*
 * Writes request payloads through a GATT service and passes received bytes to the dispatcher. send
 * hands back the write result directly, while sendAsync stores it for isComplete, so isComplete
 * reflects only the latest sendAsync call. In both paths cmd appears only in log text; data alone
 * is written.
 */
package com.obnevio.calrazo.ble

import com.obnevio.calrazo.helper.CalraZoDispatcher
import com.obnevio.calrazo.util.byteToHex
import com.obnevio.calrazo.viewmodel.CalraZoViewModel
import logging3.Timber as Logger

class GattRequestSender(
    private val calraZoBleGattService: CalraZoBleGattService?,
    private val dataActionEventOwner: CalraZoViewModel.ResponseActionEventOwner
) : RequestSender {

    /**
     * Starts false, so isComplete is false until a sendAsync write succeeds.
     */
    private var lastRequestResult = false

    override fun isComplete(): Boolean {
        return lastRequestResult
    }

    override fun send(cmd: Byte, data: ByteArray): Boolean {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[EVER_PIN] - request cmd:${byteToHex(cmd)}")
        }
        if (calraZoBleGattService == null) {
            if (Logger.isLoggable(5, null)) {
                Logger.log(
                    5, null, null,
                    "[EVER_PIN] - requestSync cmd ${byteToHex(cmd)} error:calraZoBleGattService is null"
                )
            }
            return false
        }
        return calraZoBleGattService.writeData(data)
    }

    override fun sendAsync(cmd: Byte, data: ByteArray) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[EVER_PIN] - request cmd:${byteToHex(cmd)}")
        }
        if (calraZoBleGattService == null) {
            if (Logger.isLoggable(5, null)) {
                Logger.log(
                    5, null, null,
                    "[EVER_PIN] - request cmd ${byteToHex(cmd)} error:calraZoBleGattService is null"
                )
            }
            lastRequestResult = false
            return
        }
        // Overwritten on every call, so a failed write replaces an earlier success.
        lastRequestResult = calraZoBleGattService.writeData(data)
    }

    override fun write(data: ByteArray) {
        // Received bytes are parsed together with the view model's response owner rather than
        // written out to the device.
        CalraZoDispatcher
            .parseReceiveData(dataActionEventOwner, data)
    }
}
