package com.obnevio.calrazo.ble

/**
 * Sends command frames to the pen: send waits for the write and returns its result, sendAsync
 * only issues it (isComplete then tells whether the latest one went through), write passes
 * device data (the pen's response frames) on.
 */
interface RequestSender {
    fun isComplete(): Boolean

    fun send(cmd: Byte, data: ByteArray): Boolean

    fun sendAsync(cmd: Byte, data: ByteArray)

    fun write(data: ByteArray)
}
