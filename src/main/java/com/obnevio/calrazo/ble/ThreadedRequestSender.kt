/*
 * Wraps another RequestSender so that sendAsync runs on a private single-thread executor, keeping
 * requests in submission order. send, isComplete and write pass straight through on the caller's
 * thread.
 */
package com.obnevio.calrazo.ble

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import logging3.Timber as Logger
import java.util.concurrent.Executors

class ThreadedRequestSender(
    private val delegate: RequestSender
) : RequestSender {
    /**
     * One executor per wrapper; every sendAsync on this wrapper shares its single thread.
     */
    private val scheduler = Schedulers.from(Executors.newSingleThreadExecutor())

    override fun isComplete(): Boolean {
        return delegate.isComplete()
    }

    override fun send(cmd: Byte, data: ByteArray): Boolean {
        return delegate.send(cmd, data)
    }

    // Runs the delegate's request on a dedicated single thread
    override fun sendAsync(cmd: Byte, data: ByteArray) {
        Single.create<Boolean> {
                delegate.sendAsync(cmd, data)
                it.onSuccess(delegate.isComplete())
            }
            .subscribeOn(scheduler)
            .subscribe({
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[EVER_PIN] - issue request result: success=$it")
                }
            }, {
                // An exception thrown by the delegate inside create ends up here instead of
                // reaching the caller.
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[EVER_PIN] - issue request failed. $it")
                }
            })
    }

    override fun write(data: ByteArray) {
        delegate.write(data)
    }
}
