/*
 * Forwards queued audio chunks to the server from a background thread, posting each one on the
 * default RxBus as a WebSocketRealTimeBean. Each chunk is prefixed with a fresh id made of a fixed
 * prefix and a random UUID. start() launches sendLoop(), and enqueue() accepts non-empty chunks
 * only while running is set. stop() clears the flag, empties the queue under the same lock the
 * loop sends under, and interrupts the thread.
 */
package com.obnevio.everscan.ui.transcription.sync

import com.obnevio.rxbus.RxBus
import com.obnevio.websocket.bean.WebSocketRealTimeBean
import logging3.Timber as Logger
import okio.ByteString.Companion.toByteString
import java.util.UUID
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

object RecordingToServerController {
    internal val pendingQueue: BlockingQueue<ByteArray> = LinkedBlockingQueue()
    internal val running = AtomicBoolean(false)
    private var sendThread: Thread? = null
    val lock = Any()
    internal fun sendPacket(packet: ByteArray) {
        // The id is all ASCII, so its char count equals its byte count: 4 + 36 = 40 bytes, and a
        // 320-byte packet gives a 360-byte buffer.
        val id = "yx10${UUID.randomUUID().toString()}"
        val buffer = ByteArray(id.length + packet.size)
        val idBytes = id.toByteArray()
        System.arraycopy(id.toByteArray(), 0, buffer, 0, idBytes.size)
        System.arraycopy(packet, 0, buffer, id.length, packet.size)
        RxBus.getDefault().post(WebSocketRealTimeBean(buffer.toByteString(0, buffer.size)))

    }

    fun enqueue(byteArray: ByteArray) {
        if (!running.get()) return
        if (byteArray.isEmpty()) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - operations is empty, no need to sync.")
            }
            return
        }
        pendingQueue.add(byteArray)
    }

    fun start() {
        // JVM assertions can be disabled, so compareAndSet is what actually stops a second thread
        // from being started.
        assert(!running.get())
        if (!running.compareAndSet(false, true)) return
        sendThread = thread(block = ::sendLoop)
    }

    // Runs on the send thread until stop(): each queued chunk is sent under lock, so stop() waits
    // for a send in progress and nothing queued goes out after it.
    private fun sendLoop() {
        while (running.get()) {
            val packet = try {
                // The 100 ms timeout lets the loop recheck running even when no chunk arrives, and
                // a null result just goes round again.
                pendingQueue.poll(100, java.util.concurrent.TimeUnit.MILLISECONDS)
            } catch (e: InterruptedException) {
                break
            } ?: continue
            synchronized(lock) {
                // The flag is checked again inside the lock, so a chunk taken just before stop()
                // is dropped rather than sent.
                if (running.get()) {
                    sendPacket(packet)
                }
            }
        }
    }

    fun stop() {
        if (!running.get()) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - no need to stop as it is not running.")
            }
            return
        }
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - syncing stopped...")
        }
        running.set(false)
        // Taking the lock makes stop() wait for any send in progress before the remaining chunks
        // are discarded.
        synchronized(lock) {
            pendingQueue.clear()
        }
        try {
            sendThread?.interrupt()
        } catch (e: Exception) {
            Logger.log(6, null, e, null)
        }
        sendThread = null
    }
}
