/*
 * Buffers incoming audio frames, sets up the ASR model and the audio pipeline when the first frame
 * arrives during a recording, and then feeds every later frame into that pipeline. One coroutine
 * drains an unbounded channel. The first-frame setup, appending, stopping and releasing all run
 * under one mutex, so they never interleave. When a recording stops, the VAD loop is stopped and
 * flushed, and then the pipeline either finishes and creates a note or cancels and deletes the
 * device file. Stopping also resets the initialized flag, so the next recording goes through setup
 * again.
 */
package com.obnevio.everreccard.helper

import com.evernote.ui.gallery.GalleryUtils.logEverRecCardDebug
import com.evernote.ui.gallery.GalleryUtils.logEverRecCardError
import com.evernote.ui.gallery.GalleryUtils.logEverRecCardInfo
import com.obnevio.everreccard.helper.audio.EverRecCardAudioPipeline
import com.obnevio.everreccard.helper.audio.RealtimeAudioHandler
import com.obnevio.everreccard.manager.EverRecCardManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class RealtimeAsrHelper(
    scope: CoroutineScope,
    private val asrCapability: EverRecCardAsrCapability,
    val recordManager: EverRecCardManager?
) {
    private var pipeline: EverRecCardAudioPipeline? = null

    private var asrClient: RealtimeAudioHandler? = null

    var recordName: String? = null
        private set

    @Volatile
    private var initialized = false

    var firstFrameCallback: (() -> Unit)? = null

    private val mutex = Mutex()

    /**
     * 音频数据可能在录音之前被接收到
     * 需要用一个 channel 缓冲，先将收到的音频数据缓存起来，
     * 等到正式开始录音后再初始化流水线和 ASR 模型
     */
    private val audioChannel = Channel<ByteArray>(Channel.UNLIMITED).apply {
        // Consumer loop: a failure on one frame is logged and the loop moves on to the next frame.
        scope.launch {
            for (data in this@apply) {
                try {
                    appendAudioData(data)
                } catch (e: Exception) {
                    logEverRecCardError("RealtimeAsrHelper processAudioData error", e)
                }
            }
        }
    }

    /**
     * 缓存音频，后续统一处理
     */
    fun enqueueAudioData(data: ByteArray) {
        if (data.isNotEmpty()) {
            // The copy keeps the queued frame unaffected if the caller later writes into the same
            // array.
            val copy = data.copyOf()
            // With an unlimited channel the send does not suspend or drop for capacity; its result
            // is ignored.
            audioChannel.trySend(copy)
        }
    }

    private suspend fun appendAudioData(data: ByteArray) {
        mutex.withLock {
            // Setup runs before the append, so the first frame goes into the pipeline it has just
            // created.
            doOnFirstFrameReceived()
            try {
                val pipeline = pipeline ?: run {
                    logEverRecCardDebug("RealtimeAsrHelper appendAudioData skipped: pipeline not initialized")
                    // The frame is dropped, and the lock is still released because withLock is
                    // inline.
                    return
                }
                pipeline.appendData(data, false)
            } catch (t: Throwable) {
                logEverRecCardError("RealtimeAsrHelper appendAudioData error", t)
            }
        }
    }

    private suspend fun doOnFirstFrameReceived() {
        // Only an explicit false skips setup; a null manager lets setup continue. A skipped frame
        // leaves initialized false, so later frames try again.
        if (recordManager?.isRecording() == false) {
            logEverRecCardInfo("RealtimeAsrHelper 接收到首帧音频数据，但是不在录音中，skip初始化")
            return
        }
        if (initialized) return
        // The flag is set before any setup work, so later frames do not repeat the setup.
        initialized = true
        logEverRecCardInfo("RealtimeAsrHelper 接收到首帧音频数据，开始初始化...")
        asrCapability.initModel()

        // The client and pipeline outlive a single recording; only release clears them, so they
        // get rebuilt.
        if (asrClient == null) {
            asrClient = RealtimeAudioHandler(
                vad = asrCapability.vad,
                mp3Callback = Mp3SavedCallback,
                volumeCallback = VolumeLinesCallback(this)
            )
            pipeline = EverRecCardAudioPipeline(
                uploadService = asrClient!!,
                pathMapper = MaterialPathProvider(this)
            )
        }

        pipeline?.let { pipeline ->
            // 获取不到录音名称时，按当前时间生成一个
            val recordName = recordManager
                ?.requestRecordName(5000)
                ?.recordName
                ?: "EverREC ${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())}_Realtime.opus"
            pipeline.start(recordName)
            asrCapability.startVadLoop()

            // The callback runs while the mutex is held.
            firstFrameCallback?.invoke()
            logEverRecCardInfo("RealtimeAsrHelper 首帧初始化完成")
        }
    }

    suspend fun onRecordStopped(recordName: String?, isSuccess: Boolean) {
        mutex.withLock {
            // Kept readable through the public getter while finish or cancel runs, then cleared
            // below.
            this.recordName = recordName
            asrCapability.stopVadLoop()

            // 最后写入缓冲的音频数据
            asrCapability.flushVadAndRecognize()

            if (isSuccess) {
                // 创建笔记
                pipeline?.finish(expectedSize = 0, deviceOpusFileName = recordName, shouldCreateNote = true, manager = recordManager)

            } else {
                // 取消录音
                logEverRecCardInfo("RealtimeAsrHelper 用户取消录音，不生成 MP3 和笔记")
                try {
                    pipeline?.cancel()
                    // With a null name no device file is deleted.
                    recordName?.let { name ->
                        pipeline?.deleteDeviceRecordFile(recordManager, name)
                    }
                } catch (e: Exception) {
                    logEverRecCardError("RealtimeAsrHelper 取消录音处理失败", e)
                }
            }

            this.recordName = null
            // The next first frame received during a recording will re-run model init and
            // pipeline.start.
            this.initialized = false
        }
    }

    suspend fun release() {
        mutex.withLock {
            // Any exception is swallowed, the steps after the failing one are skipped, and the log
            // below is still written.
            runCatching {
                asrCapability.stopVadLoop()

                pipeline?.cancel()

                // 只清理录制业务的资源和状态
                pipeline = null
                asrClient = null

                this.recordName = null
                this.initialized = false
            }
            logEverRecCardDebug("RealtimeAsrHelper released successfully")
        }
    }
}
