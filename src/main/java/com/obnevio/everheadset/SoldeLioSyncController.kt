/*
 * Buffers recognition payloads in a queue and forwards them from one background thread as RxBus
 * events, each prefixed with a protocol header and the record id. enqueue accepts data only while
 * running is true. start sets running and launches the thread. stop clears running, empties the
 * queue under the same lock the thread polls with, and interrupts the thread. Items of the
 * quota-transcription type are spaced at least 20 ms apart using lastSendTime.
 */
package com.obnevio.everheadset

import com.obnevio.everheadset.bean.websocket.SoldeLioWebSocketRealTimeBean
import com.obnevio.everscan.ui.transcription.bean.AudioData
import logging3.Timber as AppLogger
import app.speech.Bit12Type
import app.speech.Bit3Type
import app.speech.Bit4Type
import app.speech.RecognitionType
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

object SoldeLioSyncController {

    private var lastSendTime = 0L
    private var syncThread: Thread? = null
    private var audioQueue: BlockingQueue<AudioData> = LinkedBlockingQueue()
    private var running = AtomicBoolean(false)
    private val lock = Any()

    /**
     * 发送识别协议到服务端
     */
    private fun SoldeLioSyncController.sendToServer(type: Int, byteArray: ByteArray, recordId: String) {
        // PEN and any unmatched type both map to the pen header. Only AUDIO_TRANSCRIPTION selects
        // the long-speech header.
        val bit3 = if (type == RecognitionType.PEN.value) {
            Bit3Type.BIT3_PEN.value
        } else if (type == RecognitionType.AUDIO_TRANSCRIPTION.value) {
            Bit3Type.BIT3_LONG_SPEECH.value
        } else {
            Bit3Type.BIT3_PEN.value
        }
        // 拼接协议头和录音 id
        val prefix = "${Bit12Type.BIT_1_2_YX.value}$bit3${Bit4Type.BIT4_BEGIN.value}" + recordId
        val fullByteArray = ByteArray(prefix.length + byteArray.size)
        val prefixByteArray = prefix.toByteArray()

        System.arraycopy(prefixByteArray, 0, fullByteArray, 0, prefixByteArray.size)
        // The payload is placed right after the header and record id, so the event carries the
        // prefix followed by the raw bytes.
        System.arraycopy(byteArray, 0, fullByteArray, prefix.length, byteArray.size)
        com.obnevio.rxbus.RxBus.getDefault().post(SoldeLioWebSocketRealTimeBean(okio.ByteString.of(*fullByteArray)))
    }

    /**
     * 将识别数据加入到同步队列中
     */
    fun enqueue(codeId: Int, byteArray: ByteArray) {
        // Data offered before start or after stop is dropped without logging.
        if (!running.get()) {
            return
        }
        if (byteArray.isEmpty()) {
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "[SCAN_PEN] - operations is empty, no need to sync.")
            }
            return
        }
        val data = AudioData(codeId, byteArray)
        audioQueue.add(data)
    }

    /**
     * 开始同步队列中数据
     * 根据上一次发送的消息限流，控制发送间隔
     * 按配额转写的数据 20ms 发送一次
     */
    fun start(recordId: String) {
        // compareAndSet makes a second start while running return without creating another thread.
        // The recordId passed in that second call is ignored.
        if (!running.compareAndSet(false, true)) {
            return
        }

        syncThread = thread(start = true) {
            val limitId = RecognitionType.TRANSCRIPTION_BY_QUOTA.value
            while (running.get()) {
                // Holding the lock while polling and sending means stop cannot clear the queue in
                // the middle of an item.
                synchronized(lock) {
                    try {
                        val nextData = audioQueue.poll()
                        if (nextData != null) {
                            if (nextData.bizType == limitId) {
                                val intervalLimit = 20
                                val lastTime = System.currentTimeMillis()
                                // Example: a last send at 1000 ms and a current time of 1008 ms
                                // give a 12 ms sleep, while at 1025 ms there is no wait. Only this
                                // type reads or updates lastSendTime.
                                if (lastTime - getLastSendTime() < intervalLimit) {
                                    // 距离上一次发送不足 20ms，等待
                                    Thread.sleep(intervalLimit - (lastTime - getLastSendTime()))
                                }
                                setLastSendTime(System.currentTimeMillis())
                            }
                            sendToServer(nextData.bizType, nextData.byteArray, recordId)
                        }
                    } catch (e: Exception) {
                        if (AppLogger.isLoggable(6, null)) {
                            AppLogger.log(6, null, null, "[SCAN_PEN] - SendRecordingToServerController  exception = ${e.message}")
                        }
                    }
                }
            }
        }
    }

    /**
     * 停止同步
     */
    fun stop() {
        if (!running.get()) {
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "[SCAN_PEN] - no need to stop as it is not running.")
            }
            return
        }
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "[SCAN_PEN] - syncing stopped...")
        }
        // Clearing the flag first lets the thread leave its loop at the next check. The interrupt
        // cuts short a pending sleep.
        running.set(false)
        synchronized(lock) {
            audioQueue.clear()
        }
        try {
            syncThread?.interrupt()
        } catch (e: Exception) {
            logging3.Timber.e(e)
        }
        syncThread = null
    }

    fun getLastSendTime(): Long {
        return lastSendTime
    }

    fun setLastSendTime(lastSendTime: Long) {
        this.lastSendTime = lastSendTime
    }

    fun getAudioQueue(): BlockingQueue<AudioData> {
        return audioQueue
    }

    fun getRunning(): AtomicBoolean {
        return running
    }

    fun getLock(): Any {
        return lock
    }
}
