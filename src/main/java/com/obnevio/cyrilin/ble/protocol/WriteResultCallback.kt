/*
 * Bridges the fastble write callback to a suspended coroutine, resuming it with true on success
 * and false on failure.
 */
package com.obnevio.cyrilin.ble.protocol

import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.exception.BleException
import kotlinx.coroutines.CancellableContinuation
import logging3.Timber as Logger
import kotlin.coroutines.resume

/**
 * The isActive checks mean only the first callback resumes the continuation, and a cancelled one
 * is left alone, since resuming twice would throw.
 */
class WriteResultCallback(private val continuation: CancellableContinuation<Boolean>) : BleWriteCallback() {
    override fun onWriteFailure(failure: BleException?) {
        val msg = "onWriteFailure: $failure"
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $msg")
        }
        if (continuation.isActive) {
            continuation.resume(false)
        }
    }

    override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray) {
        if (continuation.isActive) {
            continuation.resume(true)
        }
    }

}
