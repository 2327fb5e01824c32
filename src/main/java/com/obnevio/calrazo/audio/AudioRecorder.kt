/*
 * Runs a three-stage audio pipeline on background threads: frames given to addAudioData are passed
 * by FileWriteThread to the Opus queue, OpusDecodeThread turns them into PCM and volume levels,
 * and Mp3EncodeThread encodes the PCM into an MP3 file. Each stage takes items from a
 * ConcurrentLinkedQueue and waits on its own lock object, and its producer offers and notifies
 * while holding that lock. Shutdown cascades: stopRecording clears isRecording, the writer drains
 * and clears isDecoding, the decoder drains and clears isEncoding, and the encoder finishes the
 * file and then invokes stopRecordCallback. configure must run before startRecording, because the
 * thread constructors read format and the encoder reads fileName.
 */
package com.obnevio.calrazo.audio

import com.evernote.Evernote
import com.evernote.util.AccountUtils
import app.codec.bytes.AudioUtils
import com.obnevio.R
import com.obnevio.everheadset.audio.SoldeLioAudioFormat as AudioFormat
import com.obnevio.lame.Mp3Encoder
import com.obnevio.opus.OpusUtils
import logging3.Timber as b_2
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.LinkedList
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlin.math.log10

/**
 * Audio pipeline. It receives Opus audio frames, decodes them to PCM, computes waveform volumes,
 * and encodes PCM to MP3, doing the work on background threads.
 */
object AudioRecorder {

    /**
     * First link of the queue chain audio → opus → pcm. Producers offer while holding the matching
     * lock, so a consumer can't miss the notify between its empty check and its wait.
     */
    private var audioQueue: ConcurrentLinkedQueue<ByteArray> = ConcurrentLinkedQueue()
    private var opusQueue: ConcurrentLinkedQueue<ByteArray> = ConcurrentLinkedQueue()
    private var pcmQueue: ConcurrentLinkedQueue<ShortArray> = ConcurrentLinkedQueue()

    /**
     * Each lock is used only as a wait/notify monitor for the queue and flag of the same stage.
     */
    private var audioLock = java.lang.Object()
    private var opusLock = java.lang.Object()
    private var pcmLock = java.lang.Object()

    /**
     * Used only to number log lines. The writer thread resets it to 0 when it ends.
     */
    private var writeCount = 0
    /**
     * Each flag is set true by startRecording and cleared under its stage's lock. Each worker loop
     * runs only while its own flag is true.
     */
    private var isRecording = false
    private var isDecoding = false
    private var isEncoding = false
    /**
     * Kept so that the next startRecording can join the previous encoder before it starts new
     * threads.
     */
    private var encodeThread: Thread? = null

    /**
     * The encoder thread overwrites this field with an "opus"→"mp3" replacement, ignoring case,
     * before it opens the file.
     */
    private var fileName: String = ""
    private var audioDataPoster: (audioBytes: ByteArray) -> Unit = { _ -> }
    private var stopRecordCallback: () -> Unit = {}
    /**
     * MP3 chunks are posted only while this is true and pcmPostEnabled is false, so PCM posting
     * takes precedence.
     */
    private val mp3PostEnabled = AtomicBoolean(false)
    private val pcmPostEnabled = AtomicBoolean(false)

    private var format = AudioFormat()

    /**
     * Receives the level list and the elapsed milliseconds of the window that produced it.
     */
    private var volumePoster: (LinkedList<Int>, Long) -> Unit = { _, _ -> }
    /**
     * Display levels of the current window. It is guarded by synchronized(volumes) in both the
     * decode thread and stopRecording.
     */
    private val volumes = LinkedList<Int>()
    /**
     * Collects PCM frames until three are present, and each group of three yields one level.
     */
    private var volumeBuffer = LinkedList<ShortArray>()
    /**
     * The same list object is cleared, refilled and passed to volumePoster each window, so the
     * poster must copy it to keep the values.
     */
    private val volumesSnapshot = LinkedList<Int>()

    /**
     * Start time of the current volume window. It is 0 after a post until computeVolume restamps
     * it.
     */
    private var volumeWindowStart = 0L

    val isCapturing: Boolean
        get() = isRecording

    /**
     * Replaces the format with a fresh AudioFormat and stores the callbacks. Calling it during a
     * recording changes the callbacks that the running threads invoke.
     */
    fun configure(fileName: String, audioDataPoster: (audioBytes: ByteArray) -> Unit, stopRecordCallback: () -> Unit, volumePoster: (LinkedList<Int>, Long) -> (Unit) ) {
        this.fileName = fileName
        this.format = AudioFormat();
        this.audioDataPoster = audioDataPoster
        this.stopRecordCallback = stopRecordCallback
        this.volumePoster = volumePoster
    }

    /**
     * Start Read thread
     */
    fun startRecording() {
        if (b_2.isLoggable(5, null)) {
            b_2.log(5, null, null, "[EVER_PIN] - startReadAudioData")
        }

        // A second call while recording only logs. Otherwise each flag is set before its thread
        // starts, so every loop is entered.
        if (isRecording) {
            if (b_2.isLoggable(5, null)) {
                b_2.log(5, null, null, "[EVER_PIN] - audio data thread is running")
            }
        } else {
            // Waits for a previous recording's threads to finish shutting down.
            encodeThread?.takeIf { it !== Thread.currentThread() }?.join()
            isRecording = true
            val t = FileWriteThread("record thread $fileName")
            t.start()

            isDecoding = true
            // The constructor creates the Opus decoder on the calling thread from the current
            // format.
            OpusDecodeThread().start()

            isEncoding = true
            // The constructor initializes Mp3Encoder on the calling thread, and finishEncoding
            // closes it.
            encodeThread = Mp3EncodeThread().apply { start() }
        }
    }

    /**
     * Stop Read thread
     */
    fun stopRecording() {
        // Drops the levels of the current window. volumeBuffer and volumeWindowStart are left
        // unchanged.
        synchronized(volumes) {
            volumes.clear()
            volumesSnapshot.clear()
        }
        try {
            // Clearing the flag under audioLock and notifying wakes a waiting writer, which then
            // drains and starts the shutdown cascade.
            synchronized(audioLock) {
                isRecording = false
                audioLock.notify()
            }
        } catch (e: Exception) {
            if (b_2.isLoggable(6, null)) {
                b_2.log(6, null, null, "[EVER_PIN] - error:${e.message}")
            }
        }
    }

    /**
     * Stops all three stages at once instead of waiting for the cascade. The decode and encode
     * threads still drain their queues in their finally blocks.
     */
    fun release() {
        stopRecording()

        synchronized(opusLock) {
            isDecoding = false
            opusLock.notify()
        }

        synchronized(pcmLock) {
            isEncoding = false
            pcmLock.notify()
        }
    }

    /**
     * Entry point of the pipeline, callable from any thread. audioQueue is not cleared on start,
     * so frames that arrive after the writer has drained stay queued until the next recording's
     * writer takes them.
     */
    fun addAudioData(audioBytes: ByteArray) {
        try {
            synchronized(audioLock) {
                audioQueue.offer(audioBytes)
                audioLock.notify()
            }
        } catch (ie: InterruptedException) {
            if (b_2.isLoggable(6, null)) {
                b_2.log(6, null, null, "[EVER_PIN] - add audio data error:${ie.message}")
            }
        }
    }

    /**
     * When true, each decoded frame is posted as native-order bytes and MP3 posting is suppressed.
     */
    fun setPcmPostEnabled(enabled: Boolean) {
        pcmPostEnabled.set(enabled)
    }

    fun setMp3PostEnabled(enabled: Boolean) {
        mp3PostEnabled.set(enabled)
    }

    /**
     * Called with the volumes monitor held. Example: three 320-sample frames with mean magnitude
     * 500 give sum 480000 and avgValue 1500. That yields level log10(1501)≈3.18 and maxAmp 10, so
     * 31 is added.
     */
    private fun computeVolume(audioBytes: ShortArray) {
        try {
            // Restamped on every call while volumes is empty, so the window in effect starts at
            // the frame that completes its first group of three.
            if (volumes.size == 0) {
                volumeWindowStart = System.currentTimeMillis()
            }

            volumeBuffer.add(audioBytes)
            if (volumeBuffer.size == 3) {
                var sum = 0.0
                for(ss in volumeBuffer) {
                    for (s in ss) {
                        sum += abs(s.toDouble())
                    }
                }
                // sum covers all three frames, so this is three times the mean sample
                val avgValue = volumeBuffer[0].takeIf { it.isNotEmpty() }?.let { sum / it.size } ?: (sum / 320)
                //音量级别：
                val level = log10(1.0 + avgValue)
                val maxAmp = when {
                    avgValue < 1000 -> 8
                    avgValue < 5000  -> 10
                    avgValue < 8000  -> 12
                    avgValue < 12000 -> 15
                    avgValue < 18000 -> 18
                    else             -> 21
                }
                // Clamps the scaled level to the range 5..100 before it is truncated to Int.
                val displayLevel = Math.max(5.0, Math.min(100.0, maxAmp * level))
                volumes.add(displayLevel.toInt())
                volumeBuffer.clear()

            }

            val currentTimeMillis = System.currentTimeMillis() -volumeWindowStart
            // Posts once more than 500 ms have passed. The poster runs on the decode thread while
            // that thread holds the volumes monitor.
            if (currentTimeMillis > 500) {
                volumesSnapshot.clear()
                volumesSnapshot.addAll(volumes)
                volumePoster(volumesSnapshot, currentTimeMillis)
                volumes.clear()
                volumeWindowStart = 0L
            }

        } catch (e: Exception) {
            if (b_2.isLoggable(6, null)) {
                b_2.log(6, null, null, "[EVER_PIN] - get volume error:${e.message}")
            }
        }
    }

    /**
     * Two bytes per sample in native byte order, so 320 shorts become 640 bytes.
     */
    fun shortsToBytes(shorts: ShortArray): ByteArray {
        val bytes = ByteArray(shorts.size * 2)
        ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder()).asShortBuffer().put(shorts)
        return bytes
    }

    /**
     * Called from the writer's finally block to pass shutdown on to the decode stage.
     */
    private fun clearDecoding() {
        synchronized(opusLock) {
            isDecoding = false
            opusLock.notify()
        }
    }

    /**
     * Called from the decoder's finally block to pass shutdown on to the encode stage.
     */
    private fun clearEncoding() {
        synchronized(pcmLock) {
            isEncoding = false
            pcmLock.notify()
        }
    }

    /**
     * Real time record audio thread,
     * passes the recorded audio data on to the Opus decode queue
     */
    class FileWriteThread(name: String) : Thread(name) {
        /**
         * The wait is guarded by an if, so a wake-up with nothing queued reaches poll, returns
         * null and loops.
         */
        override fun run() {
            try {
                while (isRecording) {
                    synchronized(audioLock) {
                        if (audioQueue.isEmpty() && isRecording) {
                            audioLock.wait()
                        }
                    }

                    // Breaks before polling, so frames still queued are handled by the drain in
                    // finally instead.
                    if (!isRecording) {
                        break
                    }

                    val audioBytes = audioQueue.poll()
                    if (audioBytes != null && audioBytes.isNotEmpty()) {
                        if (b_2.isLoggable(3, null)) {
                            b_2.log(3, null, null, "[EVER_PIN] - write data to file:data length:${audioBytes.size} writeTimes:${++writeCount}")
                        }

                        addOpusData(audioBytes)
                    }
                }
            } catch (ie: InterruptedException) {
                if (b_2.isLoggable(6, null)) {
                    b_2.log(6, null, null, "[EVER_PIN] - audio thread Interrupted!")
                }
            } catch (e: Exception) {
                if (b_2.isLoggable(6, null)) {
                    b_2.log(6, null, null, "[EVER_PIN] - error:${e.message}")
                }
            } finally {
                // Forwards every frame still queued so that no captured audio is lost at stop.
                while (audioQueue.isNotEmpty()) {
                    val audioBytes = audioQueue.poll()
                    if (audioBytes != null && audioBytes.isNotEmpty()) {
                        if (b_2.isLoggable(3, null)) {
                            b_2.log(3, null, null, "[EVER_PIN] - write didn't handle audio data to file:data length:${audioBytes.size} writeTimes:${++writeCount}")
                        }

                        addOpusData(audioBytes)
                    }
                }
                writeCount = 0

                // Runs after the drain, so all forwarded frames are already in opusQueue when the
                // decoder starts its own drain.
                clearDecoding()
                if (b_2.isLoggable(4, null)) {
                    b_2.log(4, null, null, "[EVER_PIN] - Finish record audio data thread!")
                }
            }
        }
    }

    /**
     * Add a buffer's worth of encoded Opus data into the
     * queue
     */
    private fun addOpusData(audioBytes: ByteArray) {
        if (b_2.isLoggable(3, null)) {
            b_2.log(3, null, null, "[EVER_PIN] - add opus data wait to decode!")
        }

        try {
            // The offer happens inside the lock so that the decoder's empty check and wait see it
            // atomically.
            synchronized(opusLock) {
                opusQueue.offer(audioBytes)
                opusLock.notify()
            }
        } catch (ie: InterruptedException) {
            if (b_2.isLoggable(6, null)) {
                b_2.log(6, null, null, "[EVER_PIN] - add opus data error:${ie.message}")
            }
        }
    }


    class OpusDecodeThread : Thread() {
        /**
         * Created when the thread is constructed. While it is 0, polled packets are discarded
         * without decoding.
         */
        private val decoderHandle: Long = OpusUtils.createDecoder(format.inSampleRate, format.channelCount)

        override fun run() {
            try {
                while (isDecoding) {
                    if (b_2.isLoggable(3, null)) {
                        b_2.log(3, null, null, "[EVER_PIN] - decode opus loop")
                    }

                    if (!isDecoding) {
                        break
                    }

                    synchronized(opusLock) {
                        if (opusQueue.isEmpty() && isDecoding) {
                            opusLock.wait()
                        }
                    }

                    if (!isDecoding) {
                        break
                    }

                    val opusArray = opusQueue.poll()
                    // A null poll means the thread woke with nothing queued.
                    if (opusArray == null || decoderHandle == 0L) {
                        continue
                    }
                    val pcmArray: ShortArray = decodeOpus(opusArray)
                    if (pcmPostEnabled.get()) {
                        audioDataPoster(shortsToBytes(pcmArray))
                    }
                    if (b_2.isLoggable(3, null)) {
                        b_2.log(3, null, null, "[EVER_PIN] - decode opus to pcm size is:${pcmArray.size}")
                    }

                    // Uses the same monitor as stopRecording, so clearing the levels and computing
                    // them never interleave.
                    synchronized(volumes) {
                        computeVolume(pcmArray)
                    }
                    addPcmData(pcmArray)
                }
            } catch (e: Exception) {
                if (b_2.isLoggable(6, null)) {
                    b_2.log(6, null, null, "[EVER_PIN] - error:${e.message}")
                }
            } finally {
                // Frames drained here are still decoded, posted and queued for encoding, but they
                // produce no volume levels.
                while (opusQueue.isNotEmpty()) {
                    val opusArray = opusQueue.poll()
                    if (opusArray == null || decoderHandle == 0L) {
                        continue
                    }
                    val pcmArray: ShortArray = decodeOpus(opusArray)
                    if (pcmPostEnabled.get()) {
                        audioDataPoster(shortsToBytes(pcmArray))
                    }
                    addPcmData(pcmArray)
                }
                // Released only after the drain, because decodeOpus uses the handle.
                OpusUtils.destroyDecoder(decoderHandle)
                if (b_2.isLoggable(4, null)) {
                    b_2.log(4, null, null, "[EVER_PIN] - Finish decode pcm thread!")
                }

                // Runs last, so the encoder's drain sees every PCM frame produced here.
                clearEncoding()
            }
        }

        /**
         * The output holds twice as many shorts as the packet has bytes, so a 160-byte packet
         * gives 320 shorts. The return value of OpusUtils.decode is ignored, so the array length
         * sets the frame size downstream.
         */
        private fun decodeOpus(opusArray: ByteArray): ShortArray {
            val pcmArray = ShortArray(opusArray.size * 2)
            OpusUtils.decode(decoderHandle, opusArray, pcmArray)
            return pcmArray
        }
    }

    /**
     * Add a buffer's worth of PCM data into the
     * queue
     */
    private fun addPcmData(pcmArray: ShortArray) {
        try {
            synchronized(pcmLock) {
                pcmQueue.offer(pcmArray)
                pcmLock.notify()
            }
        } catch (ie: InterruptedException) {
            if (b_2.isLoggable(6, null)) {
                b_2.log(6, null, null, "[EVER_PIN] - add pcm data error:${ie.message}")
            }
        }
    }

    class Mp3EncodeThread() : Thread() {
        /**
         * Opened in run. It stays null if opening fails, and every write is then skipped.
         */
        private var outputStream: BufferedOutputStream? = null

        /**
         * Count of valid samples at the start of pcmBuffer that carry over into the next block.
         */
        private var bufferedSamples = 0
        /**
         * Shared output area for every encode and flush call. Its contents are copied before they
         * are posted.
         */
        private val mp3Buffer = ByteArray(8192)
        /**
         * Holds exactly one block of inSampleRate samples.
         */
        private val pcmBuffer =  ShortArray(format.inSampleRate)
        init {
            Mp3Encoder.init(format.inSampleRate, format.channelCount, format.outSampleRate, format.mp3OutBitrate, format.quality)
        }

        private fun encodePcm() {
            val pcmArray = pcmQueue.poll()
            if (pcmArray == null || pcmArray.isEmpty()) {
                return
            }

            // Frames accumulate until inSampleRate samples are buffered; any excess starts the next
            // block. For example, with 16000 and 320-sample frames, every 50th frame triggers an
            // encode.
            if (bufferedSamples + pcmArray.size >= format.inSampleRate) {
                // Example with inSampleRate 16000: 15800 buffered plus a 320-sample frame gives
                // fit 200, a full block is encoded, and 120 samples carry over.
                val fit = format.inSampleRate - bufferedSamples
                System.arraycopy(pcmArray, 0, pcmBuffer, bufferedSamples, fit)
                // The same buffer is passed for both channel inputs.
                val size =
                    Mp3Encoder.encode(pcmBuffer, pcmBuffer, format.inSampleRate, mp3Buffer)
                // On a negative size only a warning is logged, and the block's samples are lost
                // while the carry-over still happens.
                if (size < 0) {
                    if (b_2.isLoggable(5, null)) {
                        b_2.log(5, null, null, "[EVER_PIN] - Lame encoded size is invalidate ")
                    }
                } else {
                    outputStream?.write(mp3Buffer, 0, size)
                    if (mp3PostEnabled.get() && !pcmPostEnabled.get()) {
                        val encodedData = mp3Buffer.copyOfRange(0, size)
                        audioDataPoster(encodedData)
                    }

                    try {
                        outputStream?.flush()
                    } catch (e: Exception) {
                        if (b_2.isLoggable(6, null)) {
                            b_2.log(6, null, null, "[EVER_PIN] - flush error:${e.message}")
                        }
                    }
                }
                if (b_2.isLoggable(3, null)) {
                    b_2.log(3, null, null, "[EVER_PIN] - encode pcm to mp3 size:$size")
                }
                // Moves the part of the frame that did not fit to the front of pcmBuffer for the
                // next block.
                bufferedSamples = pcmArray.size - fit
                System.arraycopy(pcmArray, fit, pcmBuffer, 0, bufferedSamples)
            } else {
                System.arraycopy(pcmArray, 0, pcmBuffer, bufferedSamples, pcmArray.size)
                bufferedSamples += pcmArray.size
            }
            if (b_2.isLoggable(3, null)) {
                b_2.log(3, null, null, "[EVER_PIN] - current buffer size:$bufferedSamples")
            }
        }

        /**
         * Drains the queue, pads any partial block with samples from the raw resource, encodes it,
         * flushes the encoder and closes the encoder and the stream.
         */
        private fun finishEncoding() {
            try {
                // Handles every frame still queued before the partial block is padded.
                while (pcmQueue.isNotEmpty()) {
                    encodePcm()
                }
                if (bufferedSamples > 0) {
                     // 1) 读取文件 → byte[]
                    val inputStream = Evernote.getInstance().resources
                        .openRawResource(R.raw.calrazo_empty)

                    // inSampleRate*2 bytes hold one block's worth of 16-bit samples, and only the
                    // first remaining samples of it are used.
                    val bytes = ByteArray(format.inSampleRate * 2)

                    inputStream.use { it.read(bytes) }

                    val pcm = AudioUtils.bytesToShorts(bytes)
                    // Example: 120 buffered with 16000 needs 15880 padding samples.
                    val remaining = format.inSampleRate - bufferedSamples
                    if (remaining > 0) {
                        System.arraycopy(pcm, 0, pcmBuffer, bufferedSamples, remaining)
                    }

                    val bytesWritten =
                        Mp3Encoder.encode(pcmBuffer, pcmBuffer, format.inSampleRate, mp3Buffer)
                    if (b_2.isLoggable(4, null)) {
                        b_2.log(4, null, null, "[EVER_PIN] - last encode size:$bytesWritten")
                    }
                    if (bytesWritten > 0) {
                        outputStream?.write(mp3Buffer, 0, bytesWritten)
                        if (mp3PostEnabled.get() && !pcmPostEnabled.get()) {
                            val encodedData = mp3Buffer.copyOfRange(0, bytesWritten)
                            audioDataPoster(encodedData)
                        }
                    }
                }
                // Writes out whatever MP3 data the encoder still holds after the last block.
                val bytesWritten = Mp3Encoder.flush(mp3Buffer)
                if (b_2.isLoggable(4, null)) {
                    b_2.log(4, null, null, "[EVER_PIN] - last encode flush size:$bytesWritten")
                }
                if (bytesWritten > 0) {
                    outputStream?.write(mp3Buffer, 0, bytesWritten)
                    if (mp3PostEnabled.get() && !pcmPostEnabled.get()) {
                        val encodedData = mp3Buffer.copyOfRange(0, bytesWritten)
                        audioDataPoster(encodedData)
                    }
                }
                // The encoder is closed before the stream, and both happen only on this path.
                Mp3Encoder.close()
                outputStream?.flush()
                outputStream?.close()
                if (b_2.isLoggable(4, null)) {
                    b_2.log(4, null, null, "[EVER_PIN] - Finish encode mp3  thread!")
                }

                // Zeroes the block so that no stale samples stay in the buffer.
                pcmBuffer.fill(0)
            } catch (e: Exception) {
                if (b_2.isLoggable(6, null)) {
                    b_2.log(6, null, null, "[EVER_PIN] - close realtime record exception:${e.message}")
                }
            } finally {
                // Closes the stream even when an exception skipped the close above.
                runCatching { outputStream?.close() }
            }
        }

        override fun run() {
            try {

                // Rewrites the shared fileName, which is also used in the writer thread's name on
                // the next start.
                fileName = fileName.replace("opus", "mp3", true)

                // Creates the Material directory under the account root if needed, and falls back
                // to an empty parent path if that throws.
                val filePath = try {
                    val dirPath = "${AccountUtils.file().rootPath()}/Material/"
                    File(dirPath).apply {
                        if (!isDirectory) {
                            mkdirs()
                        }
                    }
                    dirPath
                } catch (e: Exception) {
                    e.printStackTrace()
                    ""
                }

                // If opening the file throws, the catch below logs it and finishEncoding still
                // flushes and closes the encoder.
                outputStream = BufferedOutputStream(FileOutputStream(File(filePath,fileName)), BUFFER_SIZE)

                // Same wait-and-recheck pattern as the other stages. A null poll is ignored by
                // encodePcm.
                while (isEncoding) {
                    if (b_2.isLoggable(3, null)) {
                        b_2.log(3, null, null, "[EVER_PIN] - encode pcm to mp3 loop")
                    }

                    if (!isEncoding) {
                        break
                    }

                    synchronized(pcmLock) {
                        if (pcmQueue.isEmpty() && isEncoding) {
                            pcmLock.wait()
                        }
                    }

                    if (!isEncoding) {
                        break
                    }

                    encodePcm()
                }
            } catch (e: Exception) {
                if (b_2.isLoggable(6, null)) {
                    b_2.log(6, null, null, "[EVER_PIN] - error:${e.message}")
                }
            } finally {
                // Runs on every exit path and drains pcmQueue itself before padding the last
                // block.
                finishEncoding()
                bufferedSamples = 0
            }

            // The last step of the cascade. It runs on this thread after the file has been written
            // and closed.
            stopRecordCallback.invoke()
        }
    }

    /**
     * Buffer size of the MP3 output stream: 180 × 1024 = 184320 bytes.
     */
    private const val BUFFER_SIZE = 180 * 1024
}
