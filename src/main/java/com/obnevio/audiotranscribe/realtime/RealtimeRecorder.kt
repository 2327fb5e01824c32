/*
 * Records 16 kHz mono 16-bit PCM from the microphone on a worker thread and feeds each full buffer
 * to RealtimeMp3Encoder, and also to PenAudioSender while transcription is enabled. begin or
 * resume builds a fresh AudioRecord and worker. stop and cancel release the recorder, disable
 * transcription, interrupt the worker and end ticking. The worker derives a loudness value from
 * each buffer into currentDb, and a main-looper handler reads it every 50 ms for the amplitude
 * callback. recorderState starts at 1 and is set to 2 by begin and resume, 3 by cancel and 4 by
 * stop.
 */
package com.obnevio.audiotranscribe.realtime

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.evernote.audio.RecordingService
import com.obnevio.everscan.ui.transcription.sync.PenAudioSender
import logging3.Timber as Logger
import app.speech.RecognitionType
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlin.math.log10

class RealtimeRecorder : Runnable {
    /**
     * Sizes the worker's read buffer; initAudioRecord builds its own config for the AudioRecord.
     */
    private val bufferConfig = AudioBufferConfig()

    /**
     * 控制录音的暂停，退出等
     */
    private val isRecording = AtomicBoolean(false)

    /**
     * 控制是否进行实时转写录音
     */
    private val isTranscribing = AtomicBoolean(false)

    /**
     * 用于获取音量的Timer定时器
     */
    private val tickHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Each tick reports the level and schedules the next, so ticking continues until
                // stopAudioRecord removes pending messages.
                MSG_RECORDING_TICK -> onTick()
                else -> {}
            }
        }
    }
    var recorderState = 1
        private set
    private var recordingThread: Thread? = null
    private var audioRecord: AudioRecord? = null
    private var recordingCallback: RecordingService.AmplitudeCallback? = null
    /**
     * Written by the worker thread and read by the main-thread tick.
     */
    private var currentDb = 0.0

    fun setRecordingCallback(recordingCallback: RecordingService.AmplitudeCallback?) {
        this.recordingCallback = recordingCallback
    }

    fun getIsTranscribing(): Boolean {
        return isTranscribing.get()
    }

    /**
     * 录音开始
     */
    fun begin() {
        // compareAndSet leaves the flag as is when already true; startRecording still replaces the
        // recorder and thread.
        recorderState = 2
        isRecording.compareAndSet(false, true)
        startRecording()
    }

    /**
     * 录音开始
     */
    fun resume() {
        // Same steps as begin.
        recorderState = 2
        isRecording.compareAndSet(false, true)
        startRecording()
    }

    fun enableTranscription() {
        isTranscribing.compareAndSet(false, true)
    }

    fun disableTranscription() {
        isTranscribing.compareAndSet(true, false)
    }

    /**
     * 结束实时录音
     */
    fun stop() { try {
        // Differs from cancel only in the state value and in catching exceptions.
        recorderState = 4
        isRecording.compareAndSet(true, false)
        stopAudioRecord()
    } catch (e: Exception) {
        if (Logger.isLoggable(Log.ERROR, null)) {
            Logger.log(Log.ERROR, null, null, "stop audio recording error:$e")
        }
    } }

    fun cancel() {
        recorderState = 3
        isRecording.compareAndSet(true, false)
        stopAudioRecord()
    }

    override fun run() {
        // Only the thread created by startRecording proceeds; a direct run() before any start
        // returns at once.
        if (recordingThread == null) {
            return
        }
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "starting recording " + recordingThread!!.name)
        }
        if (!isRecording.get()) {
            return
        }

        // 获取录音缓存大小
        val bufferSize = bufferConfig.bufferSize

        // AudioRecord收音数组
        val buffer = ByteArray(bufferSize)
        // 开始录音循环
        while (audioRecord != null && isRecording.get() && !Thread.currentThread().isInterrupted) {
            try {
                // Blocking read; a result below bufferSize, or negative, marks a short or failed
                // read.
                val readSize = audioRecord!!.read(buffer, 0, buffer.size)

                // 获取当前系统收取的音频数据（不一定都有值)
                var sumVolume = 0.0
                //计算分贝值

                run<Unit> {
                    var i = 0
                    while (i <= buffer.size - 1) {
                        // 16位小端采样
                        var curValue = (buffer[i].toInt() and 0xFF) + ((buffer[i + 1].toInt() and 0xFF) shl 8)
                        // Folds negative samples: bytes 0xFF,0xFF give 65535 and become 0, and
                        // bytes 0x00,0x80 give 32768 and become 32767, so each value approximates
                        // a magnitude.
                        if (curValue >= 32768) {
                            curValue = 65535 - curValue
                        }
                        // Sums the whole buffer, including bytes left from an earlier read when
                        // this read was short.
                        sumVolume += abs(curValue)
                        i = i + 2
                    }
                }
                // 振幅之和除以数据总长度，得到音量大小
                val avgVolume = sumVolume / bufferSize
                // Divides by bytes, not samples: 1,600 samples of magnitude 1000 in a 3,200-byte
                // buffer give avgVolume 500 and 10*log10(251), about 24.
                currentDb = 10 * log10(1 + avgVolume / 2)
                // Only full reads are forwarded; a short read while initialized but stopped skips
                // to the next pass, and any other short read is dropped as well.
                if (readSize != bufferSize) { // 字节流读取异常
                    if (audioRecord!!.state == AudioRecord.STATE_INITIALIZED && audioRecord!!.recordingState == AudioRecord.RECORDSTATE_STOPPED) {
                        // 录音机状态错误，跳过本次存储
                        continue
                    }
                } else {
                    if (isTranscribing.get()) {
                        // Receives the same buffer array that the next read overwrites.
                        PenAudioSender.enqueueAudio(RecognitionType.AUDIO_TRANSCRIPTION.value, buffer)
                    }
                    // 保存pcm数据到队列或者直接写入录音文件
                    RealtimeMp3Encoder.addPcmData(buffer)
                }
            } catch (e: Exception) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, null, "RealTimeTranscribeWorker real-time error :$e")
                }
            }
        }
    }

    /**
     * 定时器回调
     */
    private fun onTick() {
        if (recordingCallback != null) {
            recordingCallback!!.onAmplitude(currentDb)
        }
        // Reschedules itself every 50 ms on the main looper.
        tickHandler.sendEmptyMessageDelayed(MSG_RECORDING_TICK, 50)
    }

    /**
     * 启动线程，准备录音
     */
    private fun startRecording() {
        try {
            // Interrupts any earlier worker before the new one starts.
            stopRecordingThread()
            initAudioRecord()
            // Throws when audioRecord is still null after a failed construction; the catch then
            // calls cancel, setting state 3 and releasing what exists.
            audioRecord!!.startRecording()
            if (Logger.isLoggable(Log.DEBUG, null)) {
                val state = audioRecord!!.state
                val recordingState = audioRecord!!.recordingState
                Logger.log(Log.DEBUG, null, null, "realStartRecording state=$state, recordingState=$recordingState")
            }
            recordingThread = Thread(this, "RealTimeRecordingWorker")
            recordingThread!!.start()
            // Starts the tick chain; ticks run while recording even with no callback set.
            tickHandler.sendEmptyMessage(MSG_RECORDING_TICK)
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "startRecording error:$e")
            }
            cancel()
        }
    }

    /**
     * 初始化录音对象
     */
    private fun initAudioRecord() {
        val bufferConfig = AudioBufferConfig()
        try {
            // Fixed 16000 Hz mono 16-bit input; a construction error is only logged, leaving
            // audioRecord unchanged.
            audioRecord = AudioRecord(MediaRecorder.AudioSource.MIC,
                    16000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferConfig.bufferSize)
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "initAudioRecord error:$e")
            }
        }
    }

    private fun stopAudioRecord() {
        try {
            if (audioRecord != null) {
                // stop and release are skipped for a recorder that never initialized, but the
                // field is still cleared.
                if (audioRecord!!.state == AudioRecord.STATE_INITIALIZED) {
                    audioRecord!!.stop()
                    audioRecord!!.release()
                }
            }
            audioRecord = null
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "stopAudioRecord error:$e")
            }
        }
        // Transcription must be enabled again after every stop or cancel.
        isTranscribing.compareAndSet(true, false)
        stopRecordingThread()
        tickHandler.removeMessages(MSG_RECORDING_TICK)
    }

    private fun stopRecordingThread() {
        try {
            if (recordingThread != null) {
                // Skipped only when the caller is the worker and it is no longer alive; otherwise
                // the worker is interrupted and dropped so startRecording can replace it.
                if (recordingThread!!.isAlive
                        || Thread.currentThread().id != recordingThread!!.id) {
                    recordingThread!!.interrupt()
                    recordingThread = null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * 定时器获取音量
         */
        private const val MSG_RECORDING_TICK = 0x002
    }
}
