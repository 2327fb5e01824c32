package com.obnevio.calrazo.ble

import r.a.c0
import r.a.e0

internal class SingleRequestSource(
    private val owner: ThreadedCalraZoBle,
    private val cmd: Byte,
    private val requestData: ByteArray
) : e0<Boolean> {
    /**
     * request must run first, or getLastResult returns the previous outcome.
     */
    override fun subscribe(it: c0<Boolean>) {
        owner.calraZo.request(cmd, requestData)
        it.onSuccess(owner.calraZo.getLastResult())
    }
}
