/*
 * Records a stream of Opus packets to an MP3 file through a chain of background threads, and
 * reports volume levels from a second copy of the same stream. A packet passed to addAudioData
 * goes to a write thread, which forwards it (unless paused) to a decode thread that turns it into
 * 16-bit PCM, which then goes to an encode thread that writes MP3 chunks to disk. Each hand-off is
 * a concurrent queue paired with a lock object: the producer notifies it and the single consumer
 * waits on it while the queue is empty, and each stage's loop runs while its flag is set.
 * prepareRecording must run before startRecording so the callbacks, file name and format are in
 * place. Stopping cascades: clearing isRecording ends the write thread, whose cleanup clears the
 * decode flag, whose cleanup clears the encode flag, and each stage drains its queue before
 * passing the stop on.
 */
package com.obnevio.everheadset.audio

import android.util.Log
import com.evernote.util.AccountUtils
import com.obnevio.lame.Mp3Encoder
import com.obnevio.opus.OpusUtils
import logging3.Timber as Logger
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.LinkedList
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

object AudioRecordManager {
    /**
     * Rebuilt on each prepareRecording; the threads read its rates and channel count when they are
     * constructed, so it must be set before startRecording.
     */
    private var audioFormat = SoldeLioAudioFormat()
    /**
     * The encode thread rewrites "opus" to "mp3" in this name, ignoring case, and stores the
     * result back here.
     */
    private var fileName = ""
    /**
     * Raw packets from addAudioData, waiting for the write thread.
     */
    private val audioDataQueue = ConcurrentLinkedQueue<ByteArray>()
    /**
     * Packets accepted by the write thread, waiting for decoding.
     */
    private val opusDataQueue = ConcurrentLinkedQueue<ByteArray>()
    /**
     * Decoded PCM frames waiting for the MP3 encoder.
     */
    private val pcmDataQueue = ConcurrentLinkedQueue<ShortArray>()
    /**
     * When set, decoded PCM is posted to audioDataPoster as bytes, and MP3 chunks are no longer
     * posted.
     */
    private val pcmCallbackEnabled = AtomicBoolean(false)
    /**
     * A second reference to each incoming packet, used only by VolumeThread; stopRecording clears
     * it, prepareRecording does not.
     */
    private val volumeDataQueue = ConcurrentLinkedQueue<ByteArray>()
    /**
     * Each of the three locks pairs with one queue for the wait/notify hand-off between its
     * producer and its one consumer thread.
     */
    private val audioLock = Object()
    private val opusLock = Object()
    private val pcmLock = Object()
    /**
     * Called on the decode or encode thread with either PCM bytes or MP3 chunks, depending on the
     * two callback flags.
     */
    private var audioDataPoster: (ByteArray) -> Unit = {}
    /**
     * Invoked by the encode thread once its file is closed, even if encoding ended with an
     * exception.
     */
    private var stopRecordCallback: () -> Unit = {}
    /**
     * Receives levels in the range 5..100 and the elapsed milliseconds; the list instance is
     * reused and refilled on the next report.
     */
    private var volumePoster: (volume: LinkedList<Int>, sampleTime: Long) -> Unit = { _, _ -> }
    private val mp3CallbackEnabled = AtomicBoolean(false)

    @Volatile
    private var isRecording = false
    /**
     * While true, addOpusData drops packets, so they never reach the decoder or the file but still
     * reach VolumeThread.
     */
    private var isDataPaused = false

    /**
     * Stays true until the write thread has finished draining, or stopAllThreads clears it, so the
     * decoder keeps running long enough to empty its queue.
     */
    private var isDecoding = false

    private var isEncoding = false
    /**
     * Kept so a later startRecording can join it, waiting until the previous file has been closed.
     */
    private var encodeThread: Thread? = null

    private fun d(message: String) = log(Log.DEBUG, message)

    private fun i(message: String) = log(Log.INFO, message)

    private fun w(message: String) = log(Log.WARN, message)

    private fun e(message: String) = log(Log.ERROR, message)

    /**
     * Messages are only passed on when the logger reports the priority as loggable; each one gets
     * the same prefix.
     */
    private fun log(priority: Int, message: String) {
        if (Logger.isLoggable(priority, null)) {
            Logger.log(priority, null, null, "[EVER_BUDS] - $message")
        }
    }

    /**
     * Clears three pipeline queues but leaves volumeDataQueue, the pause flag and both callback
     * flags as they were.
     */
    fun prepareRecording(fileName: String, audioDataPoster: (ByteArray) -> Unit, stopRecordCallback: () -> Unit, volumePoster: (volume: LinkedList<Int>, sampleTime: Long) -> Unit) {

        audioFormat = SoldeLioAudioFormat()
        this.fileName = fileName
        this.audioDataPoster = audioDataPoster
        this.stopRecordCallback = stopRecordCallback
        this.volumePoster = volumePoster

        audioDataQueue.clear()
        opusDataQueue.clear()
        pcmDataQueue.clear()
    }

    /**
     * Pausing drops data rather than buffering it: packets arriving while paused are lost for the
     * file.
     */
    fun pauseAudioData() {
        isDataPaused = true
    }

    fun resumeAudioData() {
        isDataPaused = false
    }

    fun setPcmCallbackEnabled(enabled: Boolean) {
        pcmCallbackEnabled.set(enabled)
    }

    fun setMp3CallbackEnabled(enabled: Boolean) {
        mp3CallbackEnabled.set(enabled)
    }

    /**
     * Example: 160 samples become 320 bytes, each short written in the device's native byte order.
     */
    fun shortsToBytes(shorts: ShortArray): ByteArray {
        val bytes = ByteArray(shorts.size * 2)
        ByteBuffer.wrap(bytes)
            .order(ByteOrder.nativeOrder())
            .asShortBuffer()
            .put(shorts)
        return bytes
    }

    /**
     * Does nothing while a recording runs. Otherwise it starts four threads; constructing
     * Mp3EncodeThread initialises the MP3 encoder on the caller's thread, before that thread
     * starts.
     */
    fun startRecording() {
        w("startReadAudioData")
        if (isRecording) {
            w("audio data thread is running")
            return
        }
        // Waits for a previous recording's threads to finish shutting down.
        encodeThread?.takeIf { it !== Thread.currentThread() }?.join()
        // Set before the write and volume threads start, because both loops exit at once while it
        // is false.
        isRecording = true
        RecordWriteThread("record thread $fileName").start()
        isDecoding = true
        OpusDecodeThread().start()
        isEncoding = true
        encodeThread = Mp3EncodeThread().apply { start() }
        VolumeThread().start()
    }

    /**
     * Only ends the write and volume loops directly; decoding and encoding stop later as the
     * cascade reaches them. Setting the flag under audioLock and notifying wakes the write thread
     * if it is waiting on an empty queue.
     */
    fun stopRecording() {
        d("当前pcmDataQueue队列剩余数据  ${pcmDataQueue.size}")

        volumeDataQueue.clear()
        try {
            synchronized(audioLock) {
                isRecording = false
                (audioLock as java.lang.Object).notify()
            }
        } catch (e: Exception) {
            e("error:" + e.message)
        }
    }

    /**
     * Clears the pause flag and sets all three stage flags to stopped at once instead of one after
     * another; each stage still drains its own queue on the way out.
     */
    fun stopAllThreads() {
        isDataPaused = false
        stopRecording()

        synchronized(opusLock) {
            isDecoding = false
            (opusLock as java.lang.Object).notify()
        }

        synchronized(pcmLock) {
            isEncoding = false
            (pcmLock as java.lang.Object).notify()
        }
    }

    /**
     * Called from the write thread's cleanup; the notify wakes the decode thread so it sees the
     * cleared flag and leaves its wait.
     */
    private fun markDecodeStopped() {
        synchronized(opusLock) {
            isDecoding = false
            (opusLock as java.lang.Object).notify()
        }
    }

    /**
     * Called from the decode thread's cleanup; the notify wakes the encode thread in the same way.
     */
    private fun markEncodeStopped() {
        synchronized(pcmLock) {
            isEncoding = false
            (pcmLock as java.lang.Object).notify()
        }
    }


    /**
     * The same array is put into both queues, so the file path and the volume path each consume it
     * independently.
     */
    fun addAudioData(data: ByteArray) {
        try {
            synchronized(audioLock) {
                volumeDataQueue.offer(data)
                audioDataQueue.offer(data)
                (audioLock as java.lang.Object).notify()
            }
        } catch (e: InterruptedException) {
            e("add audio data error:" + e.message)
        }
    }

    private fun addOpusData(data: ByteArray) {
        if (!isDataPaused) {
            d("add opus data wait to decode!")
            try {
                synchronized(opusLock) {
                    opusDataQueue.offer(data)
                    (opusLock as java.lang.Object).notify()
                }
            } catch (e: InterruptedException) {
                e("add opus data error:" + e.message)
            }
        }
    }

    private fun addPcmData(pcmData: ShortArray) {
        try {
            synchronized(pcmLock) {
                pcmDataQueue.offer(pcmData)
                (pcmLock as java.lang.Object).notify()
            }
        } catch (e: InterruptedException) {
            e("add pcm data error:" + e.message)
        }
    }

    internal class RecordWriteThread(name: String) : Thread(name) {

        override fun run() {
            try {
                while (isRecording) {
                    synchronized(audioLock) {
                        // A single wait is enough because the flag is checked again after waking
                        // and a null poll is skipped.
                        if (audioDataQueue.isEmpty() && isRecording) {
                            (audioLock as java.lang.Object).wait()
                        }
                    }
                    if (!isRecording) {
                        break
                    }
                    val audioData = audioDataQueue.poll()
                    if (audioData != null && audioData.isNotEmpty()) {
                        if (Logger.isLoggable(Log.DEBUG, null)) {
                            // writeTimes is incremented only inside this debug check, so it counts
                            // packets only when debug logging is enabled.
                            d("write data to file:data length:" + audioData.size + " writeTimes:" + ++writeTimes)
                        }
                        addOpusData(audioData)
                    }
                }
            } catch (e: InterruptedException) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    e("audio thread Interrupted!")
                }
            } catch (e: Exception) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    e("error:" + e.message)
                }
            } finally {
                // Runs on a normal stop and after an exception alike, so the decode stage is
                // always told to stop.
                finishRecording()
            }
        }

        /**
         * Packets still queued after the stop are forwarded so they can reach the file, unless
         * paused.
         */
        private fun drainAudioQueue() {
            while (!audioDataQueue.isEmpty()) {
                val audioData = audioDataQueue.poll()
                if (audioData != null && audioData.isNotEmpty()) {
                    if (Logger.isLoggable(Log.DEBUG, null)) {
                        d("write didn't handle audio data to file:data length:" + audioData.size + " writeTimes:" + ++writeTimes)
                    }
                    addOpusData(audioData)
                }
            }
        }

        private fun finishRecording() {
            drainAudioQueue()
            writeTimes = 0
            // Comes after the drain, so every remaining packet is in the decode queue before the
            // decode thread starts its final pass.
            markDecodeStopped()
            if (Logger.isLoggable(Log.INFO, null)) {
                i("Finish record audio data thread!")
            }
        }
    }

    /**
     * Output size is the packet length times 8 while isCalling, times 4 otherwise: a 40-byte
     * packet gives 160 shorts, or 320 during a call. The full array is passed on.
     */
    private fun decodePcmData(opusData: ByteArray, decoderHandle: Long): ShortArray {
        val decodePcmData = ShortArray(opusData.size * if (isCalling) 8 else 4)
        OpusUtils.decode(decoderHandle, opusData, decodePcmData)
        return decodePcmData
    }

    /**
     * Owns its own decoder handle, created when the thread object is constructed in
     * startRecording.
     */
    class OpusDecodeThread : Thread() {
        private var decoderHandle = OpusUtils.createDecoder(audioFormat.inSampleRate, audioFormat.channelCount)

        override fun run() {
            try {
                while (isDecoding) {
                    d("decode opus loop")
                    if (!isDecoding) {
                        break
                    }
                    synchronized(opusLock) {
                        if (opusDataQueue.isEmpty() && isDecoding) {
                            (opusLock as java.lang.Object).wait()
                        }
                    }
                    if (!isDecoding) {
                        break
                    }
                    val opusData = opusDataQueue.poll()

                    // With a handle of 0, polled packets are discarded without decoding.
                    if (opusData != null && decoderHandle != 0L) {
                        val decodePcm = decodePcmData(opusData, decoderHandle)
                        // PCM goes to the caller on this thread before it is queued for MP3
                        // encoding.
                        if (pcmCallbackEnabled.get()) {
                            audioDataPoster(shortsToBytes(decodePcm))
                        }
                        d("decode opus to pcm size is:" + decodePcm.size)
                        addPcmData(decodePcm)
                    }
                }
            } catch (e: Exception) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    e("error:" + e.message)
                }
            } finally {
                finishDecoding()
            }
        }

        private fun drainOpusQueue() {
            while (!opusDataQueue.isEmpty()) {
                val opusData = opusDataQueue.poll()
                if (opusData != null && decoderHandle != 0L) {
                    val decodePcm = decodePcmData(opusData, decoderHandle)
                    if (pcmCallbackEnabled.get()) {
                        audioDataPoster(shortsToBytes(decodePcm))
                    }
                    addPcmData(decodePcm)
                }
            }
        }

        /**
         * Drains first, then destroys the decoder, then clears isEncoding, so every decoded frame
         * is queued before the encoder's final pass.
         */
        private fun finishDecoding() {
            drainOpusQueue()
            OpusUtils.destroyDecoder(decoderHandle)
            if (Logger.isLoggable(Log.INFO, null)) {
                i("Finish decode pcm thread!")
            }
            markEncodeStopped()
        }
    }

    internal class Mp3EncodeThread : Thread() {
        private var outputStream: BufferedOutputStream? = null
        /**
         * Reused for every chunk and the final flush; posted chunks are copied out of it.
         */
        private val mp3Buffer = ByteArray(8192)

        /**
         * Runs in startRecording when the thread object is built, so the encoder is configured
         * with the current audioFormat before any PCM arrives.
         */
        init {
            Mp3Encoder.init(
                audioFormat.inSampleRate,
                audioFormat.channelCount,
                audioFormat.outSampleRate,
                audioFormat.mp3OutBitrate,
                audioFormat.quality
            )
        }

        override fun run() {
            try {
                // Example: "note.OPUS" becomes "note.mp3"; every match is replaced.
                fileName = fileName.replace("opus", "mp3", true)
                val mp3Name = fileName
                var docPath = ""
                try {
                    docPath = AccountUtils.file().basePath() + "/Material/"
                    val destDir = File(docPath)
                    if (!destDir.isDirectory) {
                        destDir.mkdirs()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    docPath = ""
                }
                val filePath = File(docPath, mp3Name).path
                // Buffer of 8*8*2880 = 184320 bytes, though each chunk is flushed right after it
                // is written.
                outputStream = BufferedOutputStream(FileOutputStream(File(filePath)), 8 * 8 * 2880)
                while (isEncoding) {
                    d("encode pcm to mp3 loop")
                    if (!isEncoding) {
                        break
                    }
                    synchronized(pcmLock) {
                        if (pcmDataQueue.isEmpty() && isEncoding) {
                            (pcmLock as java.lang.Object).wait()
                        }
                    }
                    if (!isEncoding) {
                        break
                    }
                    encodeAndWrite()
                }
            } catch (e: Exception) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    e("error:" + e.message)
                }
            } finally {
                finishEncoding()
            }
            // Placed after the finally block, so the caller hears of the stop only after the
            // stream is closed.
            stopRecordCallback.invoke()
        }

        /**
         * Handles one PCM frame per call; the same array is passed for both input arguments of
         * Mp3Encoder.encode.
         */
        private fun encodeAndWrite() {
            val pcmData = pcmDataQueue.poll()
            if (pcmData != null && pcmData.isNotEmpty()) {
                val encodedSize = Mp3Encoder.encode(pcmData, pcmData, pcmData.size, mp3Buffer)
                // On a negative size the frame is skipped with a warning; nothing is written or
                // posted.
                if (encodedSize < 0) {
                    if (Logger.isLoggable(Log.WARN, null)) {
                        w("Lame encoded size is invalidate ")
                    }
                } else {
                    outputStream?.write(mp3Buffer, 0, encodedSize)
                    // MP3 chunks are posted only while PCM posting is off, so the caller never
                    // receives both formats at once.
                    if (mp3CallbackEnabled.get() && !pcmCallbackEnabled.get()) {
                        audioDataPoster(mp3Buffer.copyOfRange(0, encodedSize))
                    }
                    try {
                        outputStream?.flush()
                    } catch (e: Exception) {
                        e("flush error:" + e.message)
                    }
                }
                d("encode pcm to mp3 size:$encodedSize")
            }
        }

        /**
         * Encodes every frame left in the queue, then flushes and closes the encoder and the
         * stream; the finally block closes the stream again in case an earlier step threw.
         */
        private fun finishEncoding() {
            try {
                while (pcmDataQueue.isNotEmpty()) {
                    encodeAndWrite()
                }
                val flushResult = Mp3Encoder.flush(mp3Buffer)
                i("last encode flush size:$flushResult")
                Mp3Encoder.close()
                outputStream?.flush()
                outputStream?.close()
                if (Logger.isLoggable(Log.INFO, null)) {
                    i("Finish encode mp3  thread!")
                }
            } catch (realtimeException: Exception) {
                e("close realtime record exception:" + realtimeException.message)
            } finally {
                runCatching { outputStream?.close() }
            }
        }
    }

    /**
     * Counter used only in debug messages; reset when the write thread finishes.
     */
    private var writeTimes = 0

    /**
     * Read by both decoders to size their PCM buffers, so a change mid-recording affects only
     * later packets.
     */
    var isCalling = false
        set(value) {
            field = value
            i(" isCalling $field")
        }

    /**
     * Works apart from the file path: it decodes its own copy of each packet with a separate
     * decoder handle and reports levels through volumePoster. It polls its queue in a loop without
     * waiting on a lock and ends when isRecording is cleared; cleanup empties its lists and
     * destroys the decoder.
     */
    class VolumeThread : Thread() {

        private var decoderHandle = OpusUtils.createDecoder(audioFormat.inSampleRate, audioFormat.channelCount)

        private var volumeStartTime: Long = 0

        /**
         * Levels computed since the last report.
         */
        private val volumeLines = LinkedList<Int>()

        /**
         * Collects decoded frames in pairs; a level is computed when the second one arrives.
         */
        private val volumeBuffer = LinkedList<ShortArray>()
        
        /**
         * The list handed to volumePoster; refilled from volumeLines on each report.
         */
        private val reportedVolumes = LinkedList<Int>()

        override fun run() {
            try {
                while (isRecording) {

                    val opusData = volumeDataQueue.poll()

                    if (opusData != null) {
                        val decodePcmData = ShortArray(opusData.size * if (isCalling) 8 else 4)
                        OpusUtils.decode(decoderHandle, opusData, decodePcmData)
                        calVolume(decodePcmData)
                    }

                }
            } catch (e: Exception) {
                d("calVolume error :" + e.message)
            } finally {
                volumeLines.clear()
                volumeBuffer.clear()
                reportedVolumes.clear()
                volumeStartTime = 0L
                OpusUtils.destroyDecoder(decoderHandle)
                decoderHandle = 0L
            }
        }

        private fun calVolume(pcmData: ShortArray) {
            try {
                // The start time is reset on every call while no level is pending, including the
                // call that stores only the first frame of a pair, so the window starts at the
                // call that completes the first pair.
                if (volumeLines.size == 0) {
                    volumeStartTime = System.currentTimeMillis()
                    d("calVolume  volumeLines.size == 0   pcmVolumeInvalidate :$volumeStartTime")
                }
                volumeBuffer.add(pcmData)
                d("calVolume  volumeBuffer size :" + volumeBuffer.size)
                if (volumeBuffer.size == 2) {
                    var readSize = 0.0

                    for (shorts in volumeBuffer) {
                        for (anInt in shorts) {
                            readSize += Math.abs(anInt.toInt()).toDouble()
                        }
                    }
                    // An empty first frame falls back to 320 so the divisor is never zero.
                    val bufferStaticSize = if (volumeBuffer[0].isEmpty()) 320 else volumeBuffer[0].size
                    // Example: two frames of 320 samples whose absolute values sum to 640000
                    // give an average of 2000 (twice the mean). That selects base 10, and
                    // log10(2001) * 10 gives a level of about 33.
                    val average = readSize / bufferStaticSize
                    // Louder input gets a larger factor on the log scale, clamped to 5..100
                    val base = when {
                        average < 1000 -> 8
                        average < 5000 -> 10
                        average < 8000 -> 12
                        average < 12000 -> 15
                        average < 18000 -> 18
                        else -> 21
                    }
                    // Examples: silence gives log10(1) = 0, raised to the floor of 5; an average
                    // of 20000 uses base 21 and gives about 90.3, stored as 90.
                    var volume = Math.log10(1 + average) * base
                    volume = if (100 > volume) volume else 100.0
                    volume = if (volume < 5) 5.0 else volume
                    volumeLines.add(volume.toInt())
                    volumeBuffer.clear()
                }
                val timeDiff = System.currentTimeMillis() - volumeStartTime
                d("calVolume  timeDiff :$timeDiff")
                // Once more than 500 ms have passed since the window start, pending levels are
                // copied out and posted with the elapsed time, then the window resets. Example: 8
                // pairs in 520 ms give a list of 8 levels with sampleTime 520.
                if (timeDiff > 500) {
                    reportedVolumes.clear()
                    reportedVolumes.addAll(volumeLines)
                    volumePoster.invoke(reportedVolumes, timeDiff)
                    volumeLines.clear()
                    volumeStartTime = 0L
                }
            } catch (e: Exception) {
                e("get volume error:" + e.message)
            }

        }
    }
}
