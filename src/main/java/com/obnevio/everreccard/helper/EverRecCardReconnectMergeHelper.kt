package com.obnevio.everreccard.helper

import com.evernote.ui.gallery.GalleryUtils
import com.evernote.util.AccountUtils
import com.obnevio.everreccard.helper.audio.EverRecCardAudioDecoder
import com.obnevio.everreccard.helper.audio.EverRecCardAudioPipeline
import com.obnevio.everreccard.helper.audio.RealtimeAudioHandler
import com.obnevio.everreccard.manager.EverRecCardManager
import com.obnevio.everreccard.protocol.FileTransferResponse
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Reconnect during a recording: the part the card recorded while the phone was away (the first
 * expectedSize bytes of its file) is fetched and decoded into an offline PCM file, while the audio
 * that streams again goes to a realtime pipeline. When the recording stops, MergeAndFinishTask puts
 * the offline PCM before the realtime PCM and finishes the note. Offline sync waits while merging.
 */
class EverRecCardReconnectMergeHelper(
    val manager: EverRecCardManager,
    private val scope: CoroutineScope,
    internal val asrCapability: EverRecCardAsrCapability
) {

    /** progress 0..95 while the earlier part arrives, 96..100 while merging and finishing. */
    data class MergeProgress(
        val progress: Float,
        val receivedBytes: Long = 0L,
        val deviceRealtimeBytes: Long = 0L
    )

    sealed class MergeEvent {
        data object MergeStarted : MergeEvent()
        data class Complete(val isSuccess: Boolean) : MergeEvent()
        data class Error(val message: String) : MergeEvent()
    }

    private val mergeMode = AtomicBoolean(false)
    /** null while no merge runs, so the merge card only shows during one. */
    internal val mutableProgress = MutableStateFlow<MergeProgress?>(null)
    private val events = MutableSharedFlow<MergeEvent>(extraBufferCapacity = 16)

    private val mutex = Mutex()
    private val preDataCompleteFlag = AtomicBoolean(false)
    private var completionSignal: CompletableDeferred<Unit>? = null
    private var pendingJob: Job? = null

    /** Realtime pipeline of the reconnected recording. */
    internal var pipeline: EverRecCardAudioPipeline? = null
    /** Bytes the card held of the recording when it reconnected. */
    internal var expectedSize = 0L
    internal var offlinePcmPath: String? = null
    internal var flushedBytes = 0L
    private var fileName: String? = null
    private var pcmStream: FileOutputStream? = null
    private var pcmWriter: OfflinePcmWriter? = null
    private var receivedBytes = 0L
    private val decoder = EverRecCardAudioDecoder()

    private val offlineChannel = Channel<ByteArray>(Channel.UNLIMITED)
    private val realtimeChannel = Channel<ByteArray>(Channel.UNLIMITED)

    init {
        scope.launch {
            for (chunk in offlineChannel) {
                try {
                    mutex.withLock { writePreData(chunk) }
                } catch (e: Exception) {
                    GalleryUtils.logEverRecCardError("ReconnectMergeHelper 写入连接前数据失败", e)
                }
            }
        }
        scope.launch {
            for (chunk in realtimeChannel) {
                try {
                    mutex.withLock { pipeline?.appendData(chunk, false) }
                } catch (e: Exception) {
                    GalleryUtils.logEverRecCardError("ReconnectMergeHelper 写入实时数据失败", e)
                }
            }
        }
    }

    fun isMergeMode(): Boolean = mergeMode.get()

    fun getProgress(): Flow<MergeProgress> = mutableProgress.filterNotNull()

    fun getEvents(): SharedFlow<MergeEvent> = events

    fun getMutex(): Mutex = mutex

    fun getPreDataCompleteFlag(): AtomicBoolean = preDataCompleteFlag

    fun getCompletionSignal(): CompletableDeferred<Unit>? = completionSignal

    fun getPcmStream(): FileOutputStream? = pcmStream

    fun getFileName(): String? = fileName

    fun clearPendingJob() {
        pendingJob = null
    }

    /**
     * Starts merge mode for the recording recordName, of which the card already holds deviceBytes:
     * opens the offline PCM file and the realtime pipeline, then asks the card for those bytes.
     */
    suspend fun startMerge(recordName: String, deviceBytes: Long) {
        if (!mergeMode.compareAndSet(false, true)) return
        mutex.withLock {
            fileName = recordName
            expectedSize = deviceBytes
            receivedBytes = 0L
            flushedBytes = 0L
            preDataCompleteFlag.set(false)
            completionSignal = CompletableDeferred()
            val offlinePath = materialPath(recordName.replace(".opus", "_offline.pcm", ignoreCase = true))
            offlinePcmPath = offlinePath
            val stream = withContext(Dispatchers.IO) { openOfflineFile(offlinePath) }
            pcmStream = stream
            pcmWriter = OfflinePcmWriter(stream, this)
            decoder.initDecoder()
            asrCapability.initModel()
            pipeline = EverRecCardAudioPipeline(RealtimeAudioHandler(asrCapability.getVad(), null, null), ::materialPath)
                .also { it.start(recordName) }
            asrCapability.startVadLoop()
            mutableProgress.value = MergeProgress(0f, 0L, deviceBytes)
        }
        GalleryUtils.logEverRecCardInfo("ReconnectMergeHelper 开始合并: $recordName, 连接前数据 $deviceBytes 字节")
        events.emit(MergeEvent.MergeStarted)
        manager.requestFileRange(recordName, deviceBytes)
    }

    /** A chunk of the part recorded before the reconnect. */
    fun enqueueOfflineData(data: ByteArray) {
        if (data.isEmpty() || !mergeMode.get()) return
        offlineChannel.trySend(data.copyOf())
    }

    /** A chunk of the audio that streams since the reconnect. */
    fun enqueueRealtimeData(data: ByteArray) {
        if (data.isEmpty() || !mergeMode.get()) return
        realtimeChannel.trySend(data.copyOf())
    }

    private suspend fun writePreData(chunk: ByteArray) {
        if (!mergeMode.get() || preDataCompleteFlag.get()) return
        receivedBytes += chunk.size
        WriteChunkCoroutine(this, chunk, receivedBytes).run()
        val progress = if (expectedSize > 0) (receivedBytes.toFloat() / expectedSize * 95).coerceIn(0f, 95f) else 95f
        mutableProgress.value = MergeProgress(progress, receivedBytes, expectedSize)
        // All bytes are in: the card's transfer-complete notice normally follows, else the fallback ends it.
        if (receivedBytes >= expectedSize && pendingJob == null) {
            val received = receivedBytes
            pendingJob = scope.launch { ReconnectMergeTimeoutCoroutine(this@EverRecCardReconnectMergeHelper, received).run() }
        }
    }

    /** Decodes one opus chunk into the offline PCM file. */
    suspend fun writeOfflineChunk(chunk: ByteArray) {
        val writer = pcmWriter ?: return
        decoder.decode(chunk) { pcm, length -> writer(pcm, length) }
    }

    fun closeWriter() {
        pcmStream?.let {
            it.flush()
            it.close()
        }
        pcmStream = null
        pcmWriter = null
        decoder.releaseDecoder()
    }

    /** The card's state of the transfer of the earlier part: any state but transferring ends it. */
    suspend fun onFileTransferStateReceived(response: FileTransferResponse) {
        if (!mergeMode.get() || response.isTransferring()) return
        if (!response.isCompleted()) {
            GalleryUtils.logEverRecCardError("ReconnectMergeHelper 连接前数据传输中断: state=${response.recordFileState}, 已收 $receivedBytes 字节")
        }
        mutex.withLock {
            if (!preDataCompleteFlag.get()) {
                closeWriter()
                preDataCompleteFlag.set(true)
                completionSignal?.complete(Unit)
                GalleryUtils.logEverRecCardInfo("ReconnectMergeHelper 连接前数据接收完成: $receivedBytes 字节")
            }
        }
        pendingJob?.cancel()
        pendingJob = null
    }

    /**
     * The recording stopped: waits for the earlier part, then merges and creates the note
     * (cancelled: drops both parts and the card's file). Offline sync runs again afterwards.
     */
    suspend fun onRecordStopped(recordName: String?, isSuccess: Boolean) {
        if (!mergeMode.get()) return
        if (withTimeoutOrNull(10_000L) { completionSignal?.await() } == null && !preDataCompleteFlag.get()) {
            mutex.withLock {
                closeWriter()
                preDataCompleteFlag.set(true)
            }
            GalleryUtils.logEverRecCardError("ReconnectMergeHelper 等待连接前数据超时，按已收 $receivedBytes 字节合并")
        }
        val name = recordName ?: fileName
        val success = mutex.withLock {
            if (isSuccess) {
                runCatching { MergeAndFinishTask(this, name)() }
                    .onFailure { GalleryUtils.logEverRecCardError("ReconnectMergeHelper 合并失败", it) }
                    .getOrDefault(false)
            } else {
                pipeline?.cancel()
                offlinePcmPath?.let { File(it).delete() }
                name?.let { pipeline?.deleteDeviceRecordFile(manager, it) }
                asrCapability.stopVadLoop()
                false
            }
        }
        if (isSuccess && !success) {
            events.emit(MergeEvent.Error("合并失败: $name"))
        } else {
            events.emit(MergeEvent.Complete(success))
        }
        pipeline = null
        offlinePcmPath = null
        fileName = null
        completionSignal = null
        mutableProgress.value = null
        mergeMode.set(false)
        manager.getOfflineSyncHelper().requestSync(false)
    }

    private fun materialPath(name: String): String {
        val materialDir = try {
            val path = AccountUtils.file().path + "/Material/"
            val dir = File(path)
            if (!dir.isDirectory) dir.mkdirs()
            path
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        return File(materialDir, name).path
    }
}
