/*
 * Encodes microphone PCM to MP3 on a background thread and writes it to a recording file, stopping
 * once the file reaches a size limit. Producers call addPcmData, which queues short-sample chunks
 * and wakes the encoder through the shared lock. EncodeThread waits on that lock while the queue
 * is empty, then encodes one chunk per loop pass. startEncoding must run first to set the file
 * name, limit and callbacks held in the object's shared fields. stopEncoding clears isEncoding so
 * the thread encodes what is next, flushes the encoder and closes the file, while start and
 * size-limit notifications run on the main looper.
 */
package com.obnevio.audiotranscribe.realtime

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.evernote.ui.helper.DisplayUtils
import app.codec.bytes.AudioUtils
import com.obnevio.everheadset.audio.SoldeLioAudioFormat as AudioFormat
import com.obnevio.lame.Mp3Encoder
import logging3.Timber as Logger
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

object RealtimeMp3Encoder {
    /**
     * Both writing and the size check resolve their path from this name through
     * DisplayUtils.getRecordFilePath.
     */
    private var audioFileName = ""
    private var onStarted: Runnable? = null
    private var onMaxSizeReached: Runnable? = null
    /**
     * Byte limit compared against the on-disk file length; with 1,000,000, a file of 1,000,512
     * bytes stops encoding.
     */
    private var maxFileSize: Long = 0
    private var audioFormat = AudioFormat()
    /**
     * Unbounded: each producer call adds one chunk and each encoder pass removes at most one.
     */
    private val pcmQueue: Queue<ShortArray> = ConcurrentLinkedQueue()
    /**
     * Guards only the wait/notify handshake between addPcmData, stopEncoding and the encoder's
     * idle wait; the queue itself is concurrent.
     */
    private val lock = Object()
    private var outputCallback: (ByteArray) -> Unit = { _ -> }
    private var completionCallback: () -> Unit = {}

    /**
     * 是否流式返回mp3数据
     */
    private var isStreaming = AtomicBoolean(false)
    /**
     * Runs the max-size callback on the main thread, whichever thread detected the limit.
     */
    private var handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_MAX_REACHED -> {
                    onMaxSizeReached?.run()
                }
                else -> {}
            }
        }
    }

    /**
     * Each instance initializes the shared Mp3Encoder in its constructor, and finishStream closes
     * it, so one thread is created per recording.
     */
    class EncodeThread : Thread() {
        private var outputStream: BufferedOutputStream? = null
        /**
         * Reused for every encode and flush; chunks handed to outputCallback are copied out
         * because the next encode overwrites it.
         */
        private val encodeBuffer = ByteArray(8192)
        override fun run() {
            try {
                val voice = File(createVoiceFilePath())
                // Runs before the stream is opened, so a file already at the limit ends the thread
                // without being truncated; the finally block still runs.
                if (checkMaxSizeReached()) {
                    return
                }
                // Opening FileOutputStream truncates any earlier file at this path.
                outputStream = BufferedOutputStream(FileOutputStream(voice), AUDIO_BUFFER_SIZE)
                onStarted?.let { handler.post(it) }
                while (isEncoding) {
                    if (Logger.isLoggable(Log.DEBUG, null)) {
                        Logger.log(Log.DEBUG, null, null, "encode pcm to mp3 loop")
                    }
                    if (!isEncoding) {
                        break
                    }
                    // Sleeps only when nothing is queued; addPcmData and stopEncoding both notify,
                    // and the flag is rechecked below so a stop wake-up does not encode.
                    synchronized(lock) {
                        // lock主要用于pcm数据为空时线程进入等待状态
                        if (pcmQueue.isEmpty() && isEncoding) {
                            lock.wait()
                        }
                    }
                    if (!isEncoding) {
                        break
                    }
                    encodeAndWriteChunk()
                }
            } catch (e: Exception) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, null, "error:${e.message}")
                }
            } finally {
                try {
                    // Runs on every exit path, including the early return and exceptions in the
                    // loop.
                    finishStream()
                    // 已达到最大文件大小时不再回调完成
                    if (checkMaxSizeReached()) {
                        return
                    }
                } catch (e: java.lang.Exception) {
                    if (Logger.isLoggable(Log.ERROR, null)) {
                        Logger.log(Log.ERROR, null, null, "close realtime record exception:$e")
                    }
                }
            }
            completionCallback()
        }

        init {
            initEncoder()
        }

        /**
         * 完成mp3编码
         */
        private fun finishStream() {
            // 取出剩余的音频数据并编码
            encodeAndWriteChunk()
            // 对剩余数据进行最有一次编码处理
            val flushSize = Mp3Encoder.flush(encodeBuffer)
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "last encode flush size:$flushSize")
            }
            // Flush yields the trailing MP3 bytes still held by the encoder; zero or negative
            // writes nothing.
            if (flushSize > 0) {
                outputStream?.write(encodeBuffer, 0, flushSize)
                // 流式输出mp3数据
                if (isStreaming.get()) {
                    outputCallback.invoke(encodeBuffer.copyOfRange(0, flushSize))
                }
            }
            // The encoder is released before the stream is flushed and closed; the stream is null
            // when the thread ended before opening it, and the ?. calls then do nothing.
            Mp3Encoder.close()
            outputStream?.flush()
            outputStream?.close()
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "Finish encode mp3  thread!")
            }
        }

        /**
         * 从pcm 缓存队列中读取数据并编码，编码完成后保存到文件中
         */
        private fun encodeAndWriteChunk() {
            // Takes one chunk; an empty queue (null) or a zero-length chunk skips encoding, but
            // the size check below still runs.
            val pcmData = pcmQueue.poll()
            if (pcmData != null && pcmData.isNotEmpty()) {
                // The same array is passed for both sample arguments; the result is the MP3 byte
                // count placed in encodeBuffer, and negative values are treated as failure.
                val encodeSize = Mp3Encoder.encode(pcmData, pcmData, pcmData.size, encodeBuffer)
                if (encodeSize < 0) {
                    if (Logger.isLoggable(Log.WARN, null)) {
                        Logger.log(Log.WARN, null, null, "Lame encoded size is invalidate ")
                    }
                } else {
                    outputStream?.write(encodeBuffer, 0, encodeSize)
                    // 流式输出mp3数据
                    if (isStreaming.get()) {
                        outputCallback.invoke(encodeBuffer.copyOfRange(0, encodeSize))
                    }
                    //写入文件中
                    try {
                        // Flushing each chunk pushes it through the BufferedOutputStream to disk,
                        // so File.length() in checkMaxSizeReached sees the written size.
                        outputStream?.flush()
                    } catch (e: java.lang.Exception) {
                        if (Logger.isLoggable(Log.ERROR, null)) {
                            Logger.log(Log.ERROR, null, null, "handleEncodeData flush error:$e")
                        }
                    }
                }
                if (Logger.isLoggable(Log.DEBUG, null)) {
                    Logger.log(Log.DEBUG, null, null, "handleEncodeData encode pcm to mp3 size:$encodeSize")
                }
            }
            // Runs after every poll, so the limit can end encoding even when the queue was empty.
            checkMaxSizeReached()
        }
    }

    /**
     * Stores settings in the shared object fields and starts a new EncodeThread; a second call
     * overwrites the callbacks and limit seen by any thread already running.
     */
    fun startEncoding(fileName: String, started: Runnable?, maxSizeReached: Runnable?, maxFileSize: Long) {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "startEncodePcmData")
        }
        onStarted = started
        onMaxSizeReached = maxSizeReached
        this.maxFileSize = maxFileSize
        this.audioFileName = fileName
        isEncoding = true
        EncodeThread().start()
    }

    fun stopEncoding() {
        synchronized(lock) {
            // Set inside the lock and followed by notify, so an encoder sleeping in lock.wait
            // wakes, sees false and moves to finishStream.
            isEncoding = false
            lock.notify()
        }
        // Drops a still-queued max-size message so it does not reach onMaxSizeReached after an
        // explicit stop.
        handler.removeMessages(MSG_MAX_REACHED)
    }

    fun addPcmData(byteArray: ByteArray) {
        // Converted before taking the lock, so the lock is held only for offer and notify.
        val pcmshorts = AudioUtils.bytesToShorts(byteArray)
        try {
            synchronized(lock) {
                pcmQueue.offer(pcmshorts)
                lock.notify()
            }
        } catch (e: java.lang.Exception) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "add pcm data error:$e")
            }
        }
    }

    fun createVoiceFilePath(): String {
        // Rebuilt from audioFileName on every call, including each size check.
        return DisplayUtils.getRecordFilePath(audioFileName, true, null)
    }

    /**
     * 检查录音文件的大小是否已到预设的最大值，若到达最大值则制定停止录音操作
     *
     * @return boolean
     */
    private fun checkMaxSizeReached(): Boolean {
        val output = createVoiceFilePath()
        val voice = File(output)
        val result = (maxFileSize <= voice.length())
        if (result) {
            // Posts to the main handler and clears isEncoding; the loop exits at its next flag
            // check and the finally block runs.
            handler.sendEmptyMessage(MSG_MAX_REACHED)
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "checkMaxSizeReached true")
            }
            isEncoding = false
        }
        return result
    }

    private fun initEncoder() {
        val sampleRate = audioFormat.inSampleRate
        // Configured once per EncodeThread from the default-constructed audioFormat.
        Mp3Encoder.init(sampleRate, audioFormat.channelCount, sampleRate, audioFormat.mp3OutBitrate, audioFormat.quality)
    }

    private const val AUDIO_BUFFER_SIZE = 184320
    private const val MSG_MAX_REACHED = 0x001
    /**
     * Written by caller threads and the encoder thread, and read at each loop step to end
     * encoding.
     */
    private var isEncoding = false
}
