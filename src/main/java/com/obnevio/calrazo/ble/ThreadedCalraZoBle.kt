/*
 * Wraps another request channel so that request runs asynchronously, while requestSync,
 * getLastResult and notifyResponse delegate directly. Each request becomes a Single whose success
 * or error is only logged, and queued requests run one after another in submission order.
 */
package com.obnevio.calrazo.ble

import java.util.concurrent.Executors
import io.reactivex.Scheduler
import io.reactivex.Single

class ThreadedCalraZoBle(calraZo: CalraZoRequestChannel) : CalraZoRequestChannel {
    // Requests are issued on a dedicated single thread.
    private val scheduler: Scheduler = io.reactivex.schedulers.Schedulers.from(Executors.newSingleThreadExecutor())

    val calraZo: CalraZoRequestChannel = calraZo

    override fun getLastResult(): Boolean {
        return calraZo.getLastResult()
    }

    override fun requestSync(cmd: Byte, requestData: ByteArray): Boolean {
        return calraZo.requestSync(cmd, requestData)
    }

    /**
     * Returns before the write happens, so a getLastResult call made right after may still see the
     * previous request's outcome.
     */
    override fun request(cmd: Byte, requestData: ByteArray) {
        Single.create(SingleRequestSource(this, cmd, requestData)).subscribeOn(scheduler).subscribe(
            RequestSuccessConsumer, RequestErrorConsumer
        )
    }

    override fun notifyResponse(data: ByteArray) {
        calraZo.notifyResponse(data)
    }
}
