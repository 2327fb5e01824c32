package com.obnevio.calrazo.ble

import java.util.concurrent.Executors
import r.a.a0_2
import r.a.b0_2

/**
 * Only request moves to the worker thread; the other calls run on the caller's thread.
 */
class ThreadedCalraZoBle(calraZo: CalraZoRequestChannel) : CalraZoRequestChannel {
    // Requests are issued on a dedicated single thread.
    private val scheduler: a0_2 = r.a.q0.a.b(Executors.newSingleThreadExecutor())

    val calraZo: CalraZoRequestChannel = calraZo

    override fun getLastResult(): Boolean {
        return calraZo.getLastResult()
    }

    override fun requestSync(cmd: Byte, requestData: ByteArray): Boolean {
        return calraZo.requestSync(cmd, requestData)
    }

    /**
     * Returns before the write happens; until then getLastResult may still show the previous
     * outcome.
     */
    override fun request(cmd: Byte, requestData: ByteArray) {
        b0_2.g(SingleRequestSource(this, cmd, requestData)).E(scheduler).C(
            RequestSuccessConsumer, RequestErrorConsumer
        )
    }

    override fun notifyResponse(data: ByteArray) {
        calraZo.notifyResponse(data)
    }
}
