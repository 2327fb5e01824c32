/*
 * On subscribe, runs one request on the owner's wrapped channel and then emits that channel's
 * getLastResult, which must follow request so it reads that call's outcome.
 */
package com.obnevio.calrazo.ble

import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

internal class SingleRequestSource(
    private val owner: ThreadedCalraZoBle,
    private val cmd: Byte,
    private val requestData: ByteArray
) : SingleOnSubscribe<Boolean> {
    override fun subscribe(it: SingleEmitter<Boolean>) {
        owner.calraZo.request(cmd, requestData)
        it.onSuccess(owner.calraZo.getLastResult())
    }
}
