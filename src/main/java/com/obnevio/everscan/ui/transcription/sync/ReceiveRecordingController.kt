/*
 * Collects incoming PCM chunks, repacks them into fixed 32000-byte blocks and encodes each block
 * to MP3 for RecordingSyncManager. start initialises the encoder, tells RecordingSyncManager a
 * recording began for the note, and launches a thread that runs SyncLoopAction. enqueuePcm feeds
 * pcmQueue, and that thread drains the queue into copyPcmToFullBuffer. Each full block is
 * converted to shorts, encoded, copied to an exact-size array, announced by posting a zero
 * DurationBean, and handed to RecordingSyncManager.enqueuePcm. stop clears syncing and interrupts
 * the thread, and the loop's finally block then calls notifyStopped with the stored callback.
 */
package com.obnevio.everscan.ui.transcription.sync

import com.obnevio.everscan.ui.transcription.bean.DurationBean
import com.obnevio.everheadset.audio.SoldeLioAudioFormat as AudioFormat
import com.obnevio.lame.Mp3Encoder
import com.obnevio.rxbus.RxBus as AppEventBus
import logging3.Timber as Logger
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

/**
 * 用于处理接收到的PCM数据
 */
object ReceiveRecordingController {

    private var syncThread: Thread? = null
    /**
     * Only a full block is encoded, and stop does not encode a partial tail left here.
     */
    private val pcmBuffer = ByteArray(32000)
    private val audioFormat = AudioFormat()
    private val mp3Buffer = ByteArray(audioFormat.inSampleRate * 2)
    internal val pcmQueue: BlockingQueue<ByteArray> = LinkedBlockingQueue<ByteArray>()
    /**
     * Bytes already filled in pcmBuffer; after each call it stays between 0 and 31999.
     */
    private var copyLength = 0
    internal val syncing = AtomicBoolean(false)

    /**
     * When true, every raw chunk is also passed to RecordingSyncManager.enqueueOp before it is
     * buffered.
     */
    private val uploadEnabled = AtomicBoolean(false)

    internal val lock = Any()

    interface StopCallback {
        fun onStopped()
    }

    /**
     * Stored by stop and read by SyncLoopAction's finally block.
     */
    internal var callback: StopCallback? = null

    internal fun copyPcmToFullBuffer(data: ByteArray) {
        try {
            if (uploadEnabled.get()) {
                RecordingSyncManager.enqueueOp(data)
            }
            val srcLength = data.size
            // The strict less-than keeps copyLength below 32000. Example: with copyLength 31000
            // and a 3000-byte chunk, 1000 bytes fill the block, it is encoded, and the other 2000
            // move to the front. A chunk larger than the free space plus 32000 makes the second
            // arraycopy throw, and the catch below only logs it.
            if (copyLength + srcLength < pcmBuffer.size) {
                //全部复制
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "[SCAN_PEN] - copyPcmToFullBuffer <<< 1 copyLength = $copyLength")
                }
                System.arraycopy(data, 0, pcmBuffer, copyLength, srcLength)
                //copyLength 是缓冲区中已复制的长度
                copyLength += srcLength
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "[SCAN_PEN] - copyPcmToFullBuffer <<< 1 copyLength = $copyLength")
                }
                return
            }
            //填满缓冲区剩余部分
            val size = pcmBuffer.size - copyLength
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[SCAN_PEN] - copyPcmToFullBuffer >>> 1 copyLength = $size")
            }
            System.arraycopy(data, 0, pcmBuffer, copyLength, size)
            //开始编码
            encodeFullBuffer()
            copyLength = 0
            System.arraycopy(data, size, pcmBuffer, 0, srcLength - size)
            copyLength = srcLength - size
        } catch (e: Exception) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[SCAN_PEN] - copyPcmToFullBuffer e = $e")
            }
        }
    }

    private fun encodeFullBuffer() {
        try {
            val pcmShorts = PcmConverter.toShortArray(pcmBuffer)
            // The same short array is passed for both channels, and bufferWrite is the count of
            // MP3 bytes written into mp3Buffer.
            val bufferWrite = Mp3Encoder.encode(
                pcmShorts,
                pcmShorts,
                audioFormat.inSampleRate,
                mp3Buffer
            )
            //将数据转化为mp3数组大小的byte 数组
            val ret = ByteArray(bufferWrite)
            System.arraycopy(mp3Buffer, 0, ret, 0, bufferWrite)
            AppEventBus.getDefault()
                .post(DurationBean(0))

            RecordingSyncManager
                .enqueuePcm(ret)
        } catch (e: Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "[SCAN_PEN] - ReceiveRecordingPcmDataController e = $e")
            }
        }
    }

    /**
     * Chunks that arrive while not syncing, or that are empty, are dropped. add does not block,
     * because the queue was created without a capacity.
     */
    fun enqueuePcm(data: ByteArray) {
        if (syncing.get().not()) {
            return
        }
        if (data.isEmpty()) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - ReceiveRecordingController operations is empty, no need to sync.")
            }
            return
        }
        pcmQueue.add(data)
    }

    /**
     * 设置是否将收到的原始 PCM 数据同时交给 RecordingSyncManager。
     */
    fun setUploadEnabled(enabled: Boolean) {
        uploadEnabled.set(enabled)
    }

    fun start(noteGuid: String) {
        // A restart first stops the running session with a null callback, which also clears any
        // stored callback.
        if (syncing.get()) {
            stop(null)
        }
        syncing.set(true)
        // An encoder init failure is only logged, and the session still starts.
        try {
            Mp3Encoder.init(
                audioFormat.inSampleRate,
                audioFormat.channelCount,
                audioFormat.inSampleRate,
                audioFormat.mp3OutBitrate,
                audioFormat.quality
            )
        } catch (e: Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "[SCAN_PEN] - Mp3Encoder.init e = $e")
            }
        }
        RecordingSyncManager
            .startRecording(noteGuid)
        copyLength = 0
        syncThread = thread(start = true, block = SyncLoopAction)
    }

    fun stop(callback: StopCallback?) {
        this.callback = callback
        // When not syncing, the callback fires at once on the caller's thread.
        if (syncing.get().not()) {
            callback?.onStopped()
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - no need to stop as it is not running.")
            }
            return
        }
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - syncing stopped...")
        }
        // Clearing syncing ends the loop at its next check, and the interrupt wakes the thread if
        // it is blocked in take.
        syncing.set(false)
        try {
            // notifyStopped is called here only if interrupt throws; otherwise SyncLoopAction's
            // finally block calls it.
            syncThread?.interrupt()
        } catch (e: Exception) {
            logging3.Timber.e(e)
            RecordingSyncManager.notifyStopped(callback)
        }
        syncThread = null
    }
}
