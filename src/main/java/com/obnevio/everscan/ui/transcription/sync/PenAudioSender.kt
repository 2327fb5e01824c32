/*
 * Queues audio chunks and sends them from one background thread. enqueueAudio accepts data only
 * while sending is set by startSending. SendRecordingTask polls audioQueue and calls sendPacket,
 * which puts a type code and the session uuid in front of each chunk and posts the result on RxBus
 * as a WebSocketRealTimeBean. stopSending clears the flag, empties the queue under sendLock and
 * interrupts the thread.
 */
package com.obnevio.everscan.ui.transcription.sync

import com.obnevio.everscan.ui.transcription.bean.AudioData
import com.obnevio.websocket.bean.WebSocketRealTimeBean
import okio.ByteString.Companion.toByteString
import app.speech.Bit12Type
import app.speech.Bit3Type
import app.speech.Bit4Type
import app.speech.RecognitionType
import kotlin.concurrent.thread
import logging3.Timber as AppLog
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean

object PenAudioSender {

    private var sendThread: Thread? = null

    /**
     * Time the last quota-transcription packet was sent; SendRecordingTask reads and updates it to
     * space those packets apart.
     */
    var lastSendTime: Long = 0
    val audioQueue: BlockingQueue<AudioData> = LinkedBlockingQueue()
    val sending = AtomicBoolean(false)
    val sendLock = Any()

    internal fun sendPacket(bizType: Int, bytes: ByteArray, uuid: String) {
        // PEN and any unrecognised bizType get the same pen prefix; only AUDIO_TRANSCRIPTION gets
        // the long-speech prefix.
        val bizTypeAndAppId = when (bizType) {
            RecognitionType.PEN.value -> {
                Bit12Type.BIT_1_2_YX.value + Bit3Type.BIT3_PEN.value + Bit4Type.BIT4_BEGIN.value
            }
            RecognitionType.AUDIO_TRANSCRIPTION.value -> {
                Bit12Type.BIT_1_2_YX.value + Bit3Type.BIT3_LONG_SPEECH.value + Bit4Type.BIT4_BEGIN.value
            }
            else -> {
                Bit12Type.BIT_1_2_YX.value + Bit3Type.BIT3_PEN.value + Bit4Type.BIT4_BEGIN.value
            }
        }
        // The packet layout is the type code, then the uuid text, then the raw audio bytes, with
        // no separator between them.
        val idAndData = "$bizTypeAndAppId$uuid"
        val sendBytes = ByteArray(idAndData.length + bytes.size)
        System.arraycopy(idAndData.toByteArray(),0,sendBytes,0,idAndData.toByteArray().size)
        System.arraycopy(bytes,0,sendBytes,idAndData.length,bytes.size)
        com.obnevio.rxbus.RxBus.getDefault().post(WebSocketRealTimeBean(sendBytes.toByteString(0, sendBytes.size)))
    }

    fun enqueueAudio(bizType: Int, bytes: ByteArray) {
        if (!sending.get()) return
        if (bytes.isEmpty()) {
            if (AppLog.isLoggable(4, null)) {
                AppLog.log(4, null, null, "[SCAN_PEN] - operations is empty, no need to sync.")
            }
            return
        }
        audioQueue.add(AudioData(bizType, bytes))
    }

    fun enqueuePcm(bytes: ByteArray) {
        enqueueAudio(RecognitionType.PEN.value, bytes)
    }

    fun startSending(uuidString : String) {
        // compareAndSet lets only one caller start the thread; later calls made while sending is
        // set return at once, and their uuid is not used.
        val hasStartSending = sending.compareAndSet(false, true)
        if (!hasStartSending) {
            return
        }
        sendThread = thread(start = true, block = SendRecordingTask(uuidString))
    }

    fun stopSending() {
        if (!sending.get()) {
            if (AppLog.isLoggable(4, null)) {
                AppLog.log(4, null, null, "[SCAN_PEN] - no need to stop as it is not running.")
            }
            return
        }
        if (AppLog.isLoggable(4, null)) {
            AppLog.log(4, null, null, "[SCAN_PEN] - syncing stopped...")
        }
        sending.set(false)
        // Taking sendLock makes the clear wait for any send in progress, because SendRecordingTask
        // holds the same lock while it polls and sends.
        synchronized(sendLock) {
            audioQueue.clear()
        }
        try {
            sendThread?.interrupt()
        } catch (e: Exception) {
            logging3.Timber.e(e)
        }
        sendThread = null
    }
}
