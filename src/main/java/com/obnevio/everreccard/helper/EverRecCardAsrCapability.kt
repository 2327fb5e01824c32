/*
 * Runs offline speech recognition on the segments found by voice activity detection. initModel
 * loads a recognizer and a VAD from the downloaded files for the model id. A background loop
 * drains finished segments from the VAD every 500 ms, recognizes each one and emits the trimmed,
 * non-blank text to a shared flow. flushVadAndRecognize drains the same queue under the same
 * mutex, so segments are never decoded concurrently. release stops the loop before it frees the
 * native models.
 */
package com.obnevio.everreccard.helper

import com.evernote.ui.gallery.GalleryUtils.logEverRecCardDebug
import com.evernote.ui.gallery.GalleryUtils.logEverRecCardError
import com.evernote.ui.gallery.GalleryUtils.logEverRecCardInfo
import com.k2fsa.sherpa.onnx.OfflineModels
import com.k2fsa.sherpa.onnx.OfflineRecognizer
import com.k2fsa.sherpa.onnx.OfflineRecognizerConfig
import com.k2fsa.sherpa.onnx.Vad
import com.k2fsa.sherpa.onnx.VadModelConfig
import com.k2fsa.sherpa.onnx.getFeatureConfig
import com.k2fsa.sherpa.onnx.getOfflineModelConfigForModel
import com.k2fsa.sherpa.onnx.getVadModelConfig
import kotlinx.coroutines.delay
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import logging.logE as logErrorWithMessage

class EverRecCardAsrCapability(private val scope: CoroutineScope, initialModelId: Int = 3) {
    internal var vad: Vad? = null
    private var recognizer: OfflineRecognizer? = null
    private var vadModelConfig: VadModelConfig? = null
    /**
     * Set only at construction, so every initModel call looks up the same model.
     */
    private var modelId: Int = initialModelId

    @Volatile
    private var running = false
    private var vadLoopJob: Job? = null

    // VAD 识别结果流
    private val _resultFlow = MutableSharedFlow<String>(replay = 1, extraBufferCapacity = 8)
    /**
     * Exposed read-only. The backing flow replays the latest text to new collectors and buffers up
     * to 8 more values before emit suspends on a slow collector.
     */
    fun getResultFlow(): kotlinx.coroutines.flow.SharedFlow<String> = _resultFlow

    fun initModel() {
        // Returns early only when both objects exist. A partial state, such as a recognizer built
        // before the VAD config failed, is released and rebuilt by the next call.
        if (vad != null && recognizer != null) return
        releaseModels()
        // A lookup that throws is logged and handled the same way as a missing model.
        val modelInfo = runCatching { OfflineModels.getModelById(modelId) }
            .onFailure { logEverRecCardError("AsrCapability getModelById failed modelId=$modelId", it) }
            .getOrNull()
        if (modelInfo == null) {
            logEverRecCardDebug("AsrCapability model config not found for modelId=$modelId")
            return
        }

        // Returning here leaves vad and recognizer null, so startVadLoop later skips.
        if (!VoiceModelFileHelper.isModelDownloaded(modelInfo)) {
            logEverRecCardDebug("AsrCapability 模型未下载: ${modelInfo.displayName}")
            return
        }

        val modelDir = File(VoiceModelFileHelper.getVoiceModelDir(), modelInfo.modelDir).absolutePath
        val vadModelPath = VoiceModelFileHelper.getVadModelPath()
        runCatching {
            // The features use 16 kHz audio, which matches the 16000 rate given to acceptWaveform
            // when segments are decoded.
            val featureConfig = getFeatureConfig(sampleRate = 16000, featureDim = 80)
            val modelConfig = getOfflineModelConfigForModel(modelInfo, modelDir)
            val recognizerConfig = OfflineRecognizerConfig(
                featConfig = featureConfig,
                modelConfig = modelConfig,
            )
            recognizer = OfflineRecognizer(config = recognizerConfig)
            val vadConfig = try {
                getVadModelConfig(0, vadModelPath)
            } catch (e: Exception) {
                logEverRecCardError("VoiceModelFileHelper: 获取 VAD 配置失败", e)
                null
            }
            if (vadConfig == null) {
                logEverRecCardError("AsrCapability getVadModelConfig failed")
                // runCatching is inline, so this returns from initModel itself and leaves the new
                // recognizer assigned while vad stays null.
                return
            }
            vadModelConfig = vadConfig
            vad = Vad(config = vadModelConfig!!)
            logEverRecCardDebug("AsrCapability model initialized successfully modelId=$modelId")
        }.onFailure { e ->
            when (e) {
                is UnsatisfiedLinkError -> {
                    // runCatching catches Throwable, so a missing native library is logged here
                    // and does not crash the app.
                    logEverRecCardError("AsrCapability native library load failed", e)
                }
                else -> {
                    logEverRecCardError("AsrCapability initModel failed", e)
                }
            }
        }
    }

    fun getVad(): Vad? = vad

    /**
     * flush closes any trailing speech into a segment, and the segments are then drained. If flush
     * throws, nothing is drained. If vad is null, nothing happens.
     */
    suspend fun flushVadAndRecognize() {
        vad?.let { currentVad ->
            try {
                logEverRecCardInfo("AsrCapability vad.flush()")
                currentVad.flush()
            } catch (e: Throwable) {
                logEverRecCardError("AsrCapability vad.flush() failed", e)
                return
            }
            mutex.withLock {
                processVadSegments()
            }
        }
    }

    /**
     * The loop is cancelled and joined first, so no segment is still being decoded while the
     * native objects are freed.
     */
    suspend fun release() {
        stopVadLoop()
        releaseModels()
        logEverRecCardDebug("AsrCapability released")
    }

    private fun releaseModels() {
        // Each release is wrapped on its own, so a failure freeing one model still frees the other
        // and clears every field.
        runCatching { vad?.release() }
            .onFailure { logEverRecCardError("AsrCapability release vad failed", it) }
        runCatching { recognizer?.release() }
            .onFailure { logEverRecCardError("AsrCapability release recognizer failed", it) }
        recognizer = null
        vad = null
        vadModelConfig = null
    }

    /**
     * Serializes segment draining between the loop and flushVadAndRecognize.
     */
    private val mutex = Mutex()

        fun startVadLoop() {
            if (running) {
                logEverRecCardDebug("AsrCapability VAD 循环已在运行，跳过")
                return
            }
            // The loop needs a successful initModel.
            if (vad == null || recognizer == null) {
                logEverRecCardDebug("AsrCapability VAD 或 Recognizer 不可用，跳过识别循环")
                return
            }

            running = true
            logEverRecCardInfo("AsrCapability 启动 VAD 识别循环")

            // Runs in the caller's scope, so cancelling that scope also ends the loop.
            vadLoopJob = scope.launch(kotlinx.coroutines.Dispatchers.Default) {
                while (running) {
                    mutex.withLock {
                        processVadSegments()
                    }
                    // delay is a cancellation point, so stopVadLoop's cancel takes effect here or
                    // while the loop waits for the lock.
                    delay(500)
                }
            }
        }

        /**
         * Each segment is popped only after it is recognized. If front() fails, the loop breaks
         * and leaves that segment queued for the next pass.
         */
        private suspend fun processVadSegments() {
            val currentVad = vad ?: return
            val currentRecognizer = recognizer ?: return
            while (!currentVad.empty()) {
                val segment = runCatching { currentVad.front() }
                    .onFailure { logEverRecCardError("AsrCapability vad.front() failed", it) }
                    .getOrNull()
                    ?: break

                // Each segment gets its own stream. A recognition failure yields "", so the
                // segment is skipped but still popped.
                val text = segment.samples.let { audioData ->
                    runCatching {
                        val stream = currentRecognizer.createStream()
                        stream.acceptWaveform(audioData, 16000)
                        currentRecognizer.decode(stream)
                        val ret = currentRecognizer.getResult(stream)
                        stream.release()
                        ret.text.trim()
                    }.onFailure { error ->
                        logErrorWithMessage("AsrCapability runRecognize onFailure", error)
                    }.getOrNull() ?: ""
                }

                if (text.isNotBlank()) {
                    _resultFlow.emit(text)
                    logEverRecCardDebug("AsrCapability emitted result: $text")
                }

                currentVad.pop()
            }
        }

        /**
         * Clears the flag and the job reference, then cancels the job and waits for it, so no
         * iteration is still running when this returns. If no loop was started, it only clears the
         * flag.
         */
        suspend fun stopVadLoop() {
            logEverRecCardInfo("AsrCapability stopVadLoop()")
            running = false
            val job = vadLoopJob
            vadLoopJob = null
            job?.cancel()
            job?.join()
        }
    }
