/*
 * Captures microphone audio as 16 kHz mono 16-bit PCM on its own thread and passes each full
 * buffer to PenAudioSender. start sets the running flag, builds the recorder and buffer, then
 * launches a thread that runs this object's loop. stop clears the flag, releases the recorder and
 * interrupts the thread, and the loop calls stop when it exits. For some accounts each chunk's
 * length is also converted to milliseconds and summed until stop.
 */
package com.obnevio.audiotranscribe.realtime

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Log
import com.evernote.util.AccountUtils
import com.obnevio.everscan.ui.transcription.sync.PenAudioSender
import logging3.Timber as Logger
import app.speech.RecognitionType
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

class RealTimeTranscribeWorker : Runnable {
    private var workerThread: Thread? = null
    /**
     * Start and stop use compare-and-set on this flag, so each acts only on a real change; it is
     * also the loop condition in run.
     */
    private val running = AtomicBoolean(false)
    @Volatile
    private var paused: Boolean = false
    private var audioRecord: AudioRecord? = null
    private var audioBuffer: ByteArray? = null
    private var sampleRate = 0
    private var bitsPerSample = 0
    private var channelCount = 0
    private var totalDurationMs = BigDecimal.ZERO

    companion object {
        /**
         * Shared by every instance; holds the id of the most recently started worker thread, and
         * is -1 before any start.
         */
        private val sActiveThreadId = AtomicLong(-1)
    }

    val isRunning: Boolean
        get() = running.get()

    fun pause() {
        // The flag is set before the recorder stops, so the loop sleeps on its next pass instead
        // of reading from a stopped recorder.
        paused = true
        audioRecord?.stop()
    }

    fun resume() {
        audioRecord?.startRecording()
        paused = false
    }

    fun start() {
        // If running is already true, start returns without creating a new recorder or thread;
        // otherwise the previous worker is interrupted first.
        if (!running.compareAndSet(false, true)) {
            return
        }
        stopWorkerThread()
        try {
            val audioConfig = AudioBufferConfig()
            audioRecord = AudioRecord(
                MediaRecorder.AudioSource.MIC, 16000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                audioConfig.getBufferSize()
            )
            sampleRate = 16000
            bitsPerSample = 16
            channelCount = 1
            // If the recorder fails to initialize, stop clears running and releases it; the thread
            // below is still created, and its run returns at once because running is false.
            if (audioRecord?.state == AudioRecord.STATE_INITIALIZED) {
                if (Logger.isLoggable(Log.DEBUG, null)) {
                    Logger.log(Log.DEBUG, null, null, "initAudioRecord state=${audioRecord?.state}")
                }
                if (Logger.isLoggable(Log.DEBUG, null)) {
                    Logger.log(
                        Log.DEBUG, null, null,
                        "音频采集信息 - 声道配置: 单声道, 采样率: $sampleRate" + "Hz, " +
                            "音频格式: PCM 16位, 缓冲区大小: ${audioConfig.getBufferSize()}字节",
                    )
                }
                audioBuffer = ByteArray(audioConfig.getBufferSize())
                audioRecord?.startRecording()
            } else {
                stop()
            }
        } catch (e: Exception) {
            // If the constructor throws, running stays true and audioRecord stays null; the thread
            // still starts, its loop breaks on the null recorder, and the closing stop call resets
            // everything.
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "init AudioRecord error:$e")
            }
        }
        val thread = Thread(this, "RealTimeTranscribeThread")
        workerThread = thread
        // Recording this id makes any older loop still alive exit on its next pass.
        sActiveThreadId.set(thread.id)
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "设置新的运行线程ID: ${thread.id}")
        }
        thread.start()
    }

    fun stop() {
        // Only the caller that flips running from true to false tears down, so a repeated stop
        // does nothing.
        if (!running.compareAndSet(true, false)) {
            return
        }
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "最终累计音频时长: ${totalDurationMs.toPlainString()}毫秒")
        }
        totalDurationMs = BigDecimal.ZERO
        // The listener is cleared before stop and release; a failure in any of them is logged, and
        // both fields are nulled either way.
        audioRecord?.apply {
            try {
                setRecordPositionUpdateListener(null)
                stop()
                release()
            } catch (e: Exception) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, null, "stop audio transcription error:$e")
                }
            }
            audioRecord = null
            audioBuffer = null
        }
        // When stop runs from the end of run, this interrupts the worker thread itself and clears
        // workerThread.
        stopWorkerThread()
    }

    override fun run() {
        if (workerThread == null) {
            return
        }
        val id = Thread.currentThread().id
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "starting audio transcribe ${workerThread!!.name}, threadId=$id")
        }

        if (!running.get()) {
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "audio transcribe is started")
            }
            return
        }

        while (running.get()) {
            val thread = workerThread ?: break
            val record = audioRecord ?: break
            val buffer = audioBuffer ?: break

            if (thread.isInterrupted) break

            // A newer start has registered another thread, so this loop leaves and only the newest
            // one keeps reading.
            if (id != sActiveThreadId.get()) {
                if (Logger.isLoggable(Log.DEBUG, null)) {
                    Logger.log(Log.DEBUG, null, null, "线程${id}因ID不匹配(当前运行ID:${sActiveThreadId.get()})而退出")
                }
                break
            }

            try {
                if (paused) {
                    Thread.sleep(100)
                    continue
                }

                val readCount = record.read(buffer, 0, buffer.size)
                // A short read is dropped, not forwarded; it is skipped silently while the
                // recorder is initialized and recording, otherwise it is logged first.
                if (readCount != buffer.size) {
                    if (record.state == AudioRecord.STATE_INITIALIZED && record.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
                        continue
                    }
                    if (Logger.isLoggable(Log.ERROR, null)) {
                        Logger.log(
                            Log.ERROR, null, null,
                            "read real-time audio transcription pcm error ,${record.state}, " +
                                "${record.recordingState},size=${buffer.size}",
                        )
                    }
                    continue
                }
                processAudioChunk(buffer)
            } catch (e: Exception) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, null, "RealTimeTranscribeWorker real-time error :$e")
                }
            }
        }
        // Any exit from the loop releases the recorder; if running was already false, this call
        // returns at once.
        stop()
    }

    private fun processAudioChunk(data: ByteArray?) {
        if (data == null) return
        PenAudioSender.enqueueAudio(RecognitionType.AUDIO_TRANSCRIPTION.value, data)

        val serviceUrl = AccountUtils.accountManager().account.info.serviceUrl
        // Accounts whose service URL starts with this prefix skip the duration tally.
        if (!serviceUrl.startsWith("https://app.service.example")) {
            // Milliseconds = bytes × 1000 / channels / (bits / 8) / sampleRate, kept to six
            // decimals between divisions and rounded up at the end; for example, 1000 bytes gives
            // 1,000,000 / 1 / 2 / 16000 = 31.25, which becomes 32. An empty chunk adds zero.
            val realTimeDurationDecimal = data.takeIf { it.isNotEmpty() }
                ?.let { bytes ->
                    BigDecimal.valueOf(bytes.size.toLong())     // 将字节数转换为BigDecimal
                        .multiply(BigDecimal.valueOf(1000L))   // 转换为毫秒 (*1000)
                        .divide(BigDecimal.valueOf(channelCount.toLong()), 6, RoundingMode.HALF_UP)  // 按声道数分割
                        .divide(BigDecimal.valueOf(bitsPerSample.toLong()).divide(BigDecimal.valueOf(8L)), 6, RoundingMode.HALF_UP)   // 按位深度分割
                        .divide(BigDecimal.valueOf(sampleRate.toLong()), 6, RoundingMode.HALF_UP)    // 按采样率分割
                        .setScale(0, RoundingMode.UP)  // 向上取整为整数
                } ?: BigDecimal.ZERO
            totalDurationMs = totalDurationMs.add(realTimeDurationDecimal) // 累加语音时长（毫秒级）
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "当前累计音频时长: " + "${totalDurationMs.toPlainString()}毫秒")
            }
        }
    }

    private fun stopWorkerThread() {
        try {
            // Interrupts the registered thread and forgets it; the run loop sees the interrupt
            // flag on its next pass, and any exception here is only printed.
            workerThread?.let { t ->
                val currentId = Thread.currentThread().id
                if (t.isAlive || currentId != t.id) {
                    t.interrupt()
                    workerThread = null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
