/*
 * Records audio through three worker threads. Packets passed to addAudioData are forwarded by a
 * reader thread to an Opus decode thread. That thread turns them into PCM, computes volume levels
 * and queues the PCM for an MP3 encode thread. The encode thread writes a file and can stream each
 * encoded chunk to audioDataPoster. Each stage sleeps on its own lock while its queue is empty and
 * is woken by its producer's notify. Shutdown cascades: stopRecording ends the reader, whose
 * finally block drains and stops the decoder, whose finally block drains and stops the encoder,
 * which encodes the tail, closes the file and calls stopRecordCallback. configure must run before
 * startRecording, because the thread constructors read audioFormat and the encoder reads fileName.
 */
package app.calrazo.store.audio

import app.codec.bytes.AudioUtils
import com.evernote.Evernote
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.everheadset.audio.SoldeLioAudioFormat as AudioFormat
import com.obnevio.lame.Mp3Encoder
import com.obnevio.opus.OpusUtils
import logging3.Timber as Logger
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.lang.System.arraycopy
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.min

/**
 * Holds the state of a single recording session; the nested thread classes read and write these
 * private fields directly, so only one session's threads can use them at a time.
 */
object AudioRecorder {

    // 录音线程
    private var recordThread: FileWriteThread? = null

    // opus 解码线程
    private var decodeThread: OpusDecodeThread? = null

    // mp3 编码线程
    private var encodeThread: Mp3EncodeThread? = null

    // 录音标识
    private var recording: Boolean = false

    // 解码标识
    private var decodeRunning: Boolean = false

    // 编码标识
    private var encodeRunning: Boolean = false

    // 实时数据 录音文件磁盘写入次数计数
    private var writeTimes: Int = 0

    // 录音文件名
    private var fileName: String = ""

    // 计算音量的开始时间
    private var volumeStartTime: Long = 0

    // AudioRecord采集的音频数据
    private val audioDataQueue: Queue<ByteArray> = ConcurrentLinkedQueue()

    // OPUS Lib采集的音频数据
    private val opusDataQueue: Queue<ByteArray> = ConcurrentLinkedQueue()

    // OPUS Lib解码输出的pcm数据
    private val pcmDataQueue: Queue<ShortArray> = ConcurrentLinkedQueue()

    // AudioRecord采集的音频数据锁
    private val audioLock = Object()

    // OPUS Lib采集的音频数据锁
    private val opusLock = Object()

    // OPUS Lib解码输出的pcm数据锁
    private val pcmLock = Object()

    // 实时录音转文件的回调
    private var audioDataPoster: (ByteArray) -> Unit = { }

    // 录音终止后的处理回调
    private var stopRecordCallback: () -> Unit = { }

    // 计算音量后发送的信号
    private var volumePoster: (LinkedList<Int>, Long) -> Unit = { _, _ -> }

    // 音频编码时是否发送后台的控制器
    private val postingEnabled = AtomicBoolean(false)

    // volume列表数据
    private val volumeList: LinkedList<Int> = LinkedList()

    // 音频数据buffer 用于多次叠加计算音量 整个过程中可以复用
    private val volumeBuffer: LinkedList<ShortArray> = LinkedList()

    // 音量的集合 发送消息的时候复用
    private val volumeSnapshot = LinkedList<Int>()

    // 音视频质量保存的对象
    private var audioFormat = AudioFormat()

    /**
     * Reflects only the flag: it becomes false as soon as stopRecording runs, while the decode and
     * encode threads may still be draining.
     */
    fun isRecording() : Boolean = recording

    fun configure(
        fileName: String,
        audioDataPoster: (ByteArray) -> Unit,
        stopRecordCallback: () -> Unit,
        volumePoster: (LinkedList<Int>, Long) -> Unit
    ) {
        // A fresh default AudioFormat is built on every call, so the sample rates, bitrate and
        // quality used later come only from how AudioFormat() initialises itself, not from any
        // argument here.
        val audioFormat = AudioFormat()
        this.fileName = fileName
        this.audioFormat = audioFormat
        this.audioDataPoster = audioDataPoster
        this.stopRecordCallback = stopRecordCallback
        this.volumePoster = volumePoster
    }

    /**
     * Atomic because the encode thread reads it for every chunk; changing it mid-recording affects
     * only chunks encoded afterwards.
     */
    fun setPosting(enabled: Boolean) {
        postingEnabled.set(enabled)
    }

    fun startRecording() {
        if (Logger.isLoggable(5, null)) {
            Logger.log(5, null, null, "[EVER_PIN] - startReadAudioData")
        }
        // A second call while recording returns without creating threads, so each session has one
        // reader, one decoder and one encoder.
        if (recording) {
            if (Logger.isLoggable(5, null)) {
                Logger.log(5, null, null, "[EVER_PIN] - audio data thread is running")
            }
            return
        }
        // Set before the reader starts, otherwise its while loop would see false and exit at once.
        recording = true

        // 此线程为读取AudioRecord的线程
        recordThread = FileWriteThread("record thread $fileName").apply { start() }

        // 此线程为解码OPUS线程
        decodeRunning = true
        // The decoder handle is created in this constructor, on the calling thread, from the
        // audioFormat that configure set.
        decodeThread = OpusDecodeThread().apply { start() }

        // 此线程为编码mp3线程
        encodeRunning = true
        // Mp3Encoder is initialised in this constructor, before the thread runs.
        encodeThread = Mp3EncodeThread().apply { start() }
    }

    // 结束录音并清除音量数据
    fun stopRecording() {
        // Locks volumeList, as the decode thread does around processVolume, so clearing cannot
        // interleave with a volume computation.
        synchronized(volumeList) {
            volumeList.clear()
            volumeSnapshot.clear()
        }
        try {
            synchronized(audioLock) {
                // The flag is changed under audioLock so the reader cannot miss it between its
                // empty check and wait(); notify wakes it, it breaks out, and its finally block
                // starts the shutdown cascade.
                recording = false
                audioLock.notify()
            }
        } catch (e: Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "[EVER_PIN] - " + ("error:" + e.message))
            }
        }
    }

    /**
     * Clears all three run flags at once instead of waiting for the cascade; each thread's finally
     * block still drains what is left in its queue.
     */
    fun release() {
        stopRecording()
        stopDecodeLoop()
        stopEncodeLoop()
    }

    private fun stopDecodeLoop() {
        synchronized(opusLock) {
            decodeRunning = false
            opusLock.notify()
        }
    }

    private fun stopEncodeLoop() {
        synchronized(pcmLock) {
            encodeRunning = false
            pcmLock.notify()
        }
    }

    /**
     * Producer entry point: offering and notifying under audioLock pairs with the reader's
     * check-then-wait on the same lock, so a packet added just before the reader sleeps is not
     * left unseen.
     */
    fun addAudioData(byteArray: ByteArray) {
        try {
            synchronized(audioLock) {
                audioDataQueue.offer(byteArray)
                audioLock.notify()
            }
        } catch (e: InterruptedException) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "[EVER_PIN] - " + ("add audio data error:" + e.message))
            }
        }
    }

    /**
     * Called only from the reader thread, both in its loop and while draining.
     */
    private fun addOpusData(bs: ByteArray) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[EVER_PIN] - add opus data wait to decode!")
        }
        try {
            synchronized(opusLock) {
                opusDataQueue.offer(bs)
                opusLock.notify()
            }
        } catch (e: InterruptedException) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "[EVER_PIN] - " + ("add opus data error:" + e.message))
            }
        }
    }

    /**
     * Called from the decode thread, both for live packets and for packets drained at shutdown.
     */
    private fun addPcmData(shortArray: ShortArray) {
        try {
            synchronized(pcmLock) {
                pcmDataQueue.offer(shortArray)
                pcmLock.notify()
            }
        } catch (e: InterruptedException) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "[EVER_PIN] - " + ("add pcm data error:" + e.message))
            }
        }
    }

    /**
     * Runs on the decode thread while volumeList is locked; it turns every three PCM frames into
     * one level from 5 to 100 and hands the levels to volumePoster in windows of just over 500 ms.
     */
    private fun processVolume(shortArray: ShortArray) {
        try {
            // The list stays empty until a third frame arrives, so the start time is restamped on
            // each of the first frames and a window is timed from the frame that yields its first
            // level.
            if (volumeList.size == 0) {
                volumeStartTime = System.currentTimeMillis()
            }

            // 攒满3帧数据后计算一次音量
            volumeBuffer.add(shortArray)
            // All three arrays are summed; res is three times their mean absolute sample. For
            // example, three 320-sample frames averaging 500 give res = 480000 / 320 = 1500. That
            // gives log10(1501) ≈ 3.18, times offset 10, so 31.
            if (volumeBuffer.size == 3) {
                var volume = 0.0
                for (data in volumeBuffer) {
                    for (i in data.indices) {
                        volume += abs(data[i].toInt()).toDouble()
                    }
                }
                // Divides by the first frame's length only, so res is three times the mean only
                // when all three frames have that length; a zero-length first frame uses 320 to
                // avoid dividing by zero.
                val res: Double = volume / (if (volumeBuffer[0].size == 0) 320 else volumeBuffer[0].size)
                var scale: Double = log10((1 + res))
                var offSet = 1

                // The multiplier grows with loudness. For example, res 6000 falls in the band
                // below 8000, giving offset 12 and log10(6001) × 12 ≈ 45. Res 20000 takes the else
                // branch: log10(20001) × 21 ≈ 90.
                when {
                    (res < 1000) -> {
                        offSet = 8
                    }
                    (res < 5000) -> {
                        offSet = 10
                    }
                    (res < 8000) -> {
                        offSet = 12
                    }
                    (res < 12000) -> {
                        offSet = 15
                    }
                    (res < 18000) -> {
                        offSet = 18
                    }
                    else -> {
                        offSet = 21
                    }
                }

                // 最大值控制为100 最小值控制为5
                scale *= offSet
                // Silence gives res 0, log10(1) = 0, which is raised to 5; toInt then truncates,
                // so 45.3 becomes 45.
                scale = max(5.0, min(100.0, scale))
                volumeList.add(scale.toInt())

                // 重置buffer
                volumeBuffer.clear()
            }

            // 每隔500ms 发送一次音量
            val interval = System.currentTimeMillis() - volumeStartTime
            // volumeSnapshot is the same list object on every post and is cleared before the next
            // one, so a poster that keeps the levels must copy them; the poster also runs on the
            // decode thread with volumeList locked.
            if (interval > 500) {
                // 如果超过500毫秒 清理一下数据 准备下一轮的计算
                volumeSnapshot.clear()
                volumeSnapshot.addAll(volumeList)
                volumePoster(volumeSnapshot, interval)
                volumeList.clear()
                // Resetting to 0 empties the window; the next call finds the list empty and
                // restamps the start time.
                volumeStartTime = 0
            }
        } catch (e: Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "[EVER_PIN] - " + ("get volume error:" + e.message))
            }
        }
    }

    // opus 解码为 pcm 的线程
    class OpusDecodeThread: Thread() {
        /**
         * A handle of 0 is treated as failure: every later packet is polled and dropped without
         * decoding.
         */
        private var decoderHandle = OpusUtils.createDecoder(
            audioFormat.inSampleRate, audioFormat.channelCount
        )

        private fun decodePacket(bs: ByteArray): ShortArray {
            // The PCM array is allocated at twice the packet's byte length, e.g. 160 bytes give
            // 320 shorts, and is returned at that full length.
            val pcmData = ShortArray(bs.size * 2)
            OpusUtils.decode(decoderHandle, bs, pcmData)
            return pcmData
        }

        /**
         * Used at shutdown: remaining packets are decoded and queued for the encoder without
         * volume processing.
         */
        private fun drainPendingOpus() {
            while (!opusDataQueue.isEmpty()) {
                val bs = opusDataQueue.poll()
                if (bs != null && decoderHandle != 0L) {
                    val pcmData = decodePacket(bs)
                    addPcmData(pcmData)
                }
            }
        }

        override fun run() {
            try {
                while (decodeRunning) {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "[EVER_PIN] - decode opus loop")
                    }

                    if (!decodeRunning) {
                        break
                    }

                    synchronized(opusLock) {
                        // The empty check and the run flag are read under opusLock, matching
                        // addOpusData and stopDecodeLoop, so a notify cannot slip in between the
                        // check and wait().
                        if (opusDataQueue.isEmpty() && decodeRunning) {
                            opusLock.wait()
                        }
                    }

                    if (!decodeRunning) {
                        break
                    }

                    // Only one packet is handled per pass; if more are queued, the next pass finds
                    // the queue non-empty and skips the wait.
                    val bs = opusDataQueue.poll()
                    if (bs != null && decoderHandle != 0L) {
                        val pcmData = decodePacket(bs)
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "[EVER_PIN] - " + ("decode opus to pcm size is:" + pcmData.size))
                        }
                        synchronized(volumeList) {
                            processVolume(pcmData)
                        }
                        addPcmData(pcmData)
                    }
                }
            } catch (e: Exception) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "[EVER_PIN] - " + ("error:" + e.message))
                }
            } finally {
                // Order matters: pending packets are decoded before the decoder is destroyed, and
                // the encoder is stopped last, so its tail step sees all PCM that will be
                // produced.
                drainPendingOpus()
                OpusUtils.destroyDecoder(decoderHandle)
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[EVER_PIN] - Finish decode pcm thread!")
                }
                stopEncodeLoop()
            }
        }
    }

    // pcm 编码为 mp3 的线程
    class Mp3EncodeThread: Thread() {
        private var outputStream: BufferedOutputStream? = null
        /**
         * Number of samples already copied into pcmBuffer and not yet encoded.
         */
        private var pcmFill = 0
        private val mp3Buffer = ByteArray(8192)

        private val pcmBuffer: ShortArray

        init {
            Mp3Encoder.init(
                audioFormat.inSampleRate,
                audioFormat.channelCount,
                audioFormat.outSampleRate,
                audioFormat.mp3OutBitrate,
                audioFormat.quality
            )
            // LAME is fed only whole buffers of exactly inSampleRate samples, accumulated from
            // smaller PCM chunks.
            pcmBuffer = ShortArray(audioFormat.inSampleRate)
        }

        override fun run() {
            try {
                // Rewrites the shared fileName case-insensitively, e.g. "a.opus" becomes "a.mp3"
                // and "A.OPUS" becomes "A.mp3".
                fileName = fileName.replace("opus", "mp3", ignoreCase = true)
                val pref = try {
                    var path: String = AccountUtils.file().rootPath() + "/Material/"
                    val tempF = File(path)
                    if (!tempF.isDirectory) {
                        tempF.mkdirs()
                    }
                    path
                } catch (e: Exception) {
                    e.printStackTrace()
                    ""
                }
                val filePCM = File(pref, fileName)
                outputStream = BufferedOutputStream(FileOutputStream(File(filePCM.path)), 184320)
                while (encodeRunning) {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "[EVER_PIN] - encode pcm to mp3 loop")
                    }

                    if (!encodeRunning) {
                        break
                    }

                    // Same lock pattern as the decoder, pairing with addPcmData and
                    // stopEncodeLoop.
                    synchronized(pcmLock) {
                        if (pcmDataQueue.isEmpty() && encodeRunning) {
                            pcmLock.wait()
                        }
                    }

                    if (!encodeRunning) {
                        break
                    }

                    encodeChunk()
                }
            } catch (e: Exception) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "[EVER_PIN] - " + ("error:" + e.message))
                }
            } finally {
                try {
                    // Runs even when the loop ended through an exception, so buffered samples are
                    // encoded and the file is closed; its own errors are logged and do not escape.
                    encodeTail()
                } catch (e: Exception) {
                    if (Logger.isLoggable(6, null)) {
                        Logger.log(6, null, null, "[EVER_PIN] - " + ("close realtime record exception:" + e.message))
                    }
                }
                pcmFill = 0
            }

            // Reached after the finally block in every case, because the loop's exceptions are
            // caught above, so the callback sees a closed file.
            stopRecordCallback()
        }

        private fun encodeChunk() {
            val shortArray = pcmDataQueue.poll()
            if (shortArray == null || shortArray.isEmpty()) {
                return
            }

            // 1、填满lame编码buffer
            if (pcmFill + shortArray.size == audioFormat.inSampleRate) {
                arraycopy(shortArray, 0, pcmBuffer, pcmFill, shortArray.size)
                // The same samples are passed as both channel arguments.
                val encode = Mp3Encoder.encode(pcmBuffer, pcmBuffer, audioFormat.inSampleRate, mp3Buffer)
                if (encode < 0) {
                    if (Logger.isLoggable(5, null)) {
                        Logger.log(5, null, null, "[EVER_PIN] - Lame encoded size is invalidate ")
                    }
                } else {
                    outputStream?.write(mp3Buffer, 0, encode)

                    // 流传输到后台
                    if (postingEnabled.get()) {
                        // A copy is posted because mp3Buffer is overwritten by the next encode.
                        audioDataPoster(mp3Buffer.copyOfRange(0, encode))
                    }
                    try {
                        outputStream?.flush()
                    } catch (e: Exception) {
                        if (Logger.isLoggable(6, null)) {
                            Logger.log(6, null, null, "[EVER_PIN] - " + ("flush error:" + e.message))
                        }
                    }
                }
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "[EVER_PIN] - encode pcm to mp3 size:$encode")
                }
                pcmFill = 0
            } else {
                // 否则填充buffer
                arraycopy(shortArray, 0, pcmBuffer, pcmFill, shortArray.size)
                pcmFill += shortArray.size
            }
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[EVER_PIN] - " + "current buffer size:$pcmFill")
            }
        }

        // 录音结束后，编码buffer中剩余的数据
        private fun encodeTail() {
            // Queued PCM is encoded first, so only the final partial buffer remains.
            while (pcmDataQueue.isNotEmpty()) {
                encodeChunk()
            }
            // The partial buffer is padded up to inSampleRate samples with samples read from the
            // raw resource before the last encode. For example, with inSampleRate 16000 and
            // pcmFill 4000, 12000 padding samples are copied.
            if (pcmFill > 0) {
                val stream = Evernote.getInstance().resources.openRawResource(R.raw.calrazo_empty)
                val buffer = ByteArray(audioFormat.inSampleRate * 2)
                stream.read(buffer)
                val shortData = AudioUtils.bytesToShorts(buffer)
                stream.close()
                val wrap = audioFormat.inSampleRate - pcmFill
                if (wrap > 0) {
                    arraycopy(shortData, 0, pcmBuffer, pcmFill, wrap)
                }
                val lastEncode = Mp3Encoder.encode(pcmBuffer, pcmBuffer, audioFormat.inSampleRate, mp3Buffer)
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[EVER_PIN] - " + "last encode size:$lastEncode")
                }
                if (lastEncode > 0) {
                    outputStream?.write(mp3Buffer, 0, lastEncode)
                    if (postingEnabled.get()) {
                        audioDataPoster(mp3Buffer.copyOfRange(0, lastEncode))
                    }
                }
            }
            // Flushing returns any frames LAME still holds; they are written and posted like
            // ordinary chunks before the encoder and file are closed.
            val lastFlush = Mp3Encoder.flush(mp3Buffer)
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[EVER_PIN] - " + "last encode flush size:$lastFlush")
            }
            if (lastFlush > 0) {
                outputStream?.write(mp3Buffer, 0, lastFlush)
                if (postingEnabled.get()) {
                    audioDataPoster(mp3Buffer.copyOfRange(0, lastFlush))
                }
            }
            Mp3Encoder.close()
            outputStream?.flush()
            outputStream?.close()
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[EVER_PIN] - Finish encode mp3  thread!")
            }
            // pcmBuffer is zeroed so no samples from this session remain in the buffer.
            for (i in pcmBuffer.indices) {
                pcmBuffer[i] = 0
            }
        }
    }

    /**
     * Reader stage: it moves packets from audioDataQueue to the decoder's queue and starts the
     * shutdown cascade when recording becomes false.
     */
    class FileWriteThread(name: String) : Thread(name) {
        override fun run() {
            try {
                while (recording) {
                    synchronized(audioLock) {
                        // Checked under audioLock together with the flag, matching addAudioData
                        // and stopRecording.
                        if (audioDataQueue.isEmpty() && recording) {
                            audioLock.wait()
                        }
                    }

                    // Exits as soon as the flag drops, even if packets remain; the finally block
                    // forwards them.
                    if (!recording) {
                        break
                    }

                    val bs = audioDataQueue.poll()
                    if (bs != null && bs.isNotEmpty()) {
                        // 计数只在日志开启时递增
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "[EVER_PIN] - " + ("write data to file:data length:" + bs.size + " writeTimes:" + (++writeTimes)))
                        }
                        addOpusData(bs)
                    }
                }
            } catch (e: InterruptedException) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "[EVER_PIN] - audio thread Interrupted!")
                }
            } catch (e: Exception) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "[EVER_PIN] - " + ("error:" + e.message))
                }
            } finally {
                // Pending packets are forwarded before stopDecodeLoop, so the decoder's own drain
                // still receives them.
                drainPendingAudio()
                writeTimes = 0
                stopDecodeLoop()
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[EVER_PIN] - Finish record audio data thread!")
                }
            }
        }

        /**
         * Forwards every non-empty packet left after the loop ends; empty arrays are dropped, as
         * in the loop.
         */
        private fun drainPendingAudio() {
            while (!audioDataQueue.isEmpty()) {
                val bs = audioDataQueue.poll()
                if (bs != null && bs.isNotEmpty()) {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "[EVER_PIN] - " + ("write didn't handle audio data to file:data length:" + bs.size + " writeTimes:" + (++writeTimes)))
                    }
                    addOpusData(bs)
                }
            }
        }
    }
}
