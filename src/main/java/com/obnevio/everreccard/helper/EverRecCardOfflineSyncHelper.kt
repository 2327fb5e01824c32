/*
 * Runs the offline transfer of recorded audio files from a card device, one file at a time. A
 * received file list starts the sync. Raw chunks go through an unbounded channel into an audio
 * pipeline that is created on each file's first chunk. Transfer-state responses then finish or
 * fail the current file and move on to the next. fileMutex makes chunk writes, state handling and
 * the stop-time save run one at a time. Progress and lifecycle events go out on two shared flows,
 * and resume offsets are loaded before each file and saved on stop.
 */
package com.obnevio.everreccard.helper

import android.widget.Toast
import com.evernote.Evernote
import com.evernote.ui.gallery.GalleryUtils.logEverRecCardDebug
import com.evernote.ui.gallery.GalleryUtils.logEverRecCardError
import com.evernote.ui.gallery.GalleryUtils.logEverRecCardInfo
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.everreccard.helper.audio.EverRecCardAudioPipeline
import com.obnevio.everreccard.helper.audio.OfflineAudioHandler
import com.obnevio.everreccard.manager.EverRecCardManager
import com.obnevio.everreccard.manager.ResumeOffsetManager
import com.obnevio.everreccard.protocol.AudioFileInfo
import com.obnevio.everreccard.protocol.FileTransferResponse
import com.obnevio.utils.AccountPrefs
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * 离线同步辅助类。
 */
class EverRecCardOfflineSyncHelper(private val manager: EverRecCardManager, private val scope: CoroutineScope) {

    // region ========== 内部数据类型 ==========

    data class SyncProgress(
        val progress: Float,
        val receivedBytes: Long,
        val currentFileIndex: Int,
        val totalFiles: Int
    )

    /**
     * Within this class, Start is emitted once per accepted list, then FileComplete or FileError
     * for each file, and AllFilesSynced once the queue is empty.
     */
    sealed class SyncEvent {
        data class Start(val totalFiles: Int) : SyncEvent()
        /**
         * completedFiles already counts this file; a failed file never raises it.
         */
        data class FileComplete(
            val fileName: String,
            val filePath: String,
            val totalFiles: Int,
            val completedFiles: Int
        ) : SyncEvent()

        /**
         * Emitted only while a current file is set; the error text comes from the failing step.
         */
        data class FileError(val fileName: String, val error: String) : SyncEvent()
        data object AllFilesSynced : SyncEvent()
        data object Idle : SyncEvent()
        data class SyncError(val msg: String) : SyncEvent()
    }

    // endregion

    // region ========== 状态字段 ==========

    private val syncing = AtomicBoolean(false)
    /**
     * Set from requestSync's force flag and read when the list is empty or a file fails; cleared
     * when the queue drains or sync stops.
     */
    private val pendingRestart = AtomicBoolean(false) // 无文件或出错时是否提示用户
    /**
     * FIFO queue: startNextFile always takes the head, so files transfer in list order.
     */
    private val pendingFiles = mutableListOf<AudioFileInfo>()

    /**
     * Sum of all listed file sizes; it is the denominator for every progress percentage.
     */
    private var totalBytes = 0L
    /**
     * Bytes reported by completed files only; the current file's bytes are added separately when
     * progress is computed.
     */
    private var transferredBytes = 0L

    // endregion

    // region ========== 文件传输状态管理 ==========

    private val progressIntervalMs = 200L
    /**
     * stopSyncAndWait also takes this lock, so a partial save never overlaps a chunk write or a
     * state change.
     */
    private val fileMutex = Mutex() // 统一保护 writeFileDataLocked 和 onTransferState
    private var currentFile: AudioFileInfo? = null

    /**
     * Reset to 0 for each file, so the first progress update of a new file is never throttled.
     */
    private var lastEmitTime = 0L
    private var completedFiles = 0
    private var totalFiles = 0

    /**
     * With no subscribers, emit returns at once and the value is lost; with subscribers it
     * suspends only after 16 unread items.
     */
    private val mutableProgress = MutableSharedFlow<SyncProgress>(extraBufferCapacity = 16)
    val progress: SharedFlow<SyncProgress> = mutableProgress.asSharedFlow()

    private val mutableEvents = MutableSharedFlow<SyncEvent>(extraBufferCapacity = 16)
    val events: SharedFlow<SyncEvent> = mutableEvents.asSharedFlow()

    // endregion

    // region ========== pipeline + 数据管理 ==========

    private var audioPipeline: EverRecCardAudioPipeline? = null

    // endregion

    // region ========== RESUME 状态 ==========

    private var resumeOffset = 0L

    // endregion

    // region ========== 数据处理队列 ==========

    private val dataChannel = Channel<ByteArray>(Channel.UNLIMITED)

    /**
     * A single consumer drains chunks strictly in arrival order. A failure on one chunk is logged
     * and the loop keeps going, so one bad write does not stall later chunks.
     */
    init {
        scope.launch {
            for (data in dataChannel) {
                try {
                    writeFileDataLocked(data)
                } catch (e: Exception) {
                    logEverRecCardError("OfflineSyncHelper processFileData error", e)
                }
            }
        }
    }

    /**
     * 加锁写入文件数据。
     */
    private suspend fun writeFileDataLocked(data: ByteArray) {
        fileMutex.withLock { writeFileData(data) }
    }

    /**
     * 处理文件数据。
     */
    private suspend fun writeFileData(data: ByteArray) {
        // Chunks that arrive before a file is selected, or after stop cleared currentFile, are
        // dropped.
        if (data.isEmpty() || currentFile == null) return
        val pipeline = audioPipeline
        if (pipeline != null) {
            pipeline.appendData(data, flushOnInterval = true)
            return
        }
        // pipeline 尚未创建时先启动文件传输
        startFileTransfer()
        // If startFileTransfer failed, handleFileError has already moved on and the pipeline is
        // still null, so this chunk is discarded.
        audioPipeline?.appendData(data, flushOnInterval = true)
    }

    // endregion

    // region ========== 生命周期 ==========

    fun isSyncing(): Boolean = syncing.get()

    /**
     * 快速入队数据，不等待处理。
     */
    fun enqueueData(data: ByteArray) {
        // The copy lets callers reuse their buffer. trySend on an unlimited channel does not
        // block, and chunks are ignored unless a sync is active.
        if (data.isEmpty() || !syncing.get()) return
        dataChannel.trySend(data.copyOf())
    }

    /**
     * 是否为大文件。
     */
    fun isLargeFile(): Boolean = totalBytes > 20 * 1024 * 1024

    /**
     * 外部触发同步请求。
     */
    fun requestSync(force: Boolean) {
        // One sync at a time: a request during a sync does not queue a second one.
        if (syncing.get()) {
            logEverRecCardDebug("OfflineSyncHelper 已在同步中，跳过")
            return
        }
        if (manager.getMergeHelper().isMergeMode()) {
            logEverRecCardDebug("OfflineSyncHelper 处于合并模式，跳过离线同步（合并完成后会主动触发）")
            return
        }
        // The sync itself begins only when the manager delivers the list to onFileListReceived.
        pendingRestart.set(force)
        manager.requestFileList()
    }

    /**
     * 停止同步，状态清理在 scope 中异步完成。
     */
    fun stopSync() {
        if (!syncing.get()) return
        scope.launch {
            stopSyncAndWait()
        }
    }

    /**
     * 停止同步并等待状态清理完成。
     */
    suspend fun stopSyncAndWait() {
        // Repeated calls are no-ops once syncing is false.
        if (!syncing.get()) return
        // Cleared first, so enqueueData and onFileTransferStateReceived stop accepting new work
        // while cleanup runs.
        syncing.set(false)
        pendingRestart.set(false)

        // 停止当前文件传输并保存断点
        val file = currentFile
        val pipeline = audioPipeline
        val offset = resumeOffset
        try {
            fileMutex.withLock {
                if (file != null && pipeline != null) {
                    pipeline.savePartialData(offset)
                }
            }
        } catch (e: Exception) {
            logEverRecCardError("OfflineSyncHelper 停止同步时保存断点失败", e)
        } finally {
            // The finally block resets the queue and counters even if saving fails, and the
            // interrupted file name is recorded in every case.
            if (file != null) {
                manager.saveInterruptedFile(file.name)
            }
            pendingFiles.clear()
            currentFile = null
            completedFiles = 0
            totalFiles = 0
            audioPipeline = null
            logEverRecCardInfo("OfflineSyncHelper 同步已停止（断点已保存）")
        }
    }

    // endregion

    // region ========== 文件列表处理 ==========

    suspend fun onFileListReceived(files: List<AudioFileInfo>) {
        // A list that arrives during an active sync is ignored entirely.
        if (syncing.get()) return
        if (files.isEmpty()) {
            logEverRecCardDebug("OfflineSyncHelper 没有需要同步的文件")
            // The "no files" toast appears only for forced requests.
            if (pendingRestart.get()) {
                withContext(Dispatchers.Main) {
                    ToastUtils.show(
                        Evernote.getInstance().getString(R.string.everreccard_no_files_to_transfer),
                        Toast.LENGTH_SHORT
                    )
                }
            }
            pendingRestart.set(false)
            return
        }

        syncing.set(true)
        pendingFiles.clear()
        pendingFiles += files

        // Example: files of 3 MB and 5 MB give totalBytes 8 MB and totalFiles 2.
        totalBytes = files.sumOf { it.size }
        transferredBytes = 0
        lastEmitTime = 0L
        totalFiles = files.size
        completedFiles = 0

        logEverRecCardInfo("OfflineSyncHelper 发现 ${files.size} 个文件需要同步, 需要传输大小:$totalBytes")
        emitEvent(SyncEvent.Start(files.size))
        // This only selects the file and its resume offset; the pipeline is created lazily by the
        // first data chunk.
        startNextFile()
    }

    // endregion

    // region ========== 文件传输 ==========

    suspend fun onFileTransferStateReceived(response: FileTransferResponse) {
        // Responses that arrive after a stop are dropped under the lock.
        fileMutex.withLock {
            if (syncing.get()) onTransferState(response)
        }
    }

    /**
     * 启动下一个文件传输。
     */
    private suspend fun startNextFile() {
        // Reached after the last file completes or fails, because both paths call back here.
        if (pendingFiles.isEmpty()) {
            syncing.set(false)
            pendingRestart.set(false)
            emitEvent(SyncEvent.AllFilesSynced)
            logEverRecCardInfo("OfflineSyncHelper 所有文件同步完成")
            return
        }

        currentFile = pendingFiles.removeAt(0)
        lastEmitTime = 0L
        val remoteName = currentFile?.name ?: return
        // Example: "A.OPUS" becomes "A.pcm"; every occurrence is replaced, ignoring case.
        val localPath = remoteName.replace(".opus", ".pcm", ignoreCase = true)
        // Errors while resolving or creating the Material folder are printed and do not stop the
        // transfer.
        val materialDir = try {
            val materialPath = AccountUtils.file().path + "/Material/"
            val dir = File(materialPath)
            if (!dir.isDirectory) dir.mkdirs()
            materialPath
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

        // 检查续传状态
        val savedEntry = ResumeOffsetManager.loadResumeTarget(remoteName, materialDir, localPath)
        // The second element is the byte offset to resume from; with no saved entry the file
        // starts at 0.
        resumeOffset = savedEntry?.second ?: 0L

        if (savedEntry != null) {
            logEverRecCardInfo("OfflineSyncHelper 断点续传文件: $remoteName, offset=${savedEntry.second}")
            // The offset is persisted through the manager in both branches.
            manager.saveResumeOffset(remoteName, savedEntry.second)
        } else {
            logEverRecCardInfo("OfflineSyncHelper 开始传输文件: $remoteName")
            manager.saveResumeOffset(remoteName, 0L)
        }
        val currentFileIndex = completedFiles + 1
        val receivedBytes = resumeOffset + transferredBytes
        // Example: totalBytes 1000, resumeOffset 200, transferredBytes 0 gives 20%. The value is
        // clamped to 1–99, so 100 is never reported here.
        val progress = if (totalBytes > 0) (receivedBytes.toFloat() / totalBytes * 100).coerceIn(1f, 99f) else 1f
        mutableProgress.emit(
            SyncProgress(
                progress = progress,
                receivedBytes = receivedBytes,
                currentFileIndex = currentFileIndex,
                totalFiles = totalFiles
            )
        )
    }

    /**
     * 开始传输文件 — 创建 OfflineAudioHandler 和 pipeline。
     */
    private suspend fun startFileTransfer() {
        // Runs once per file. It does nothing without a current file or when a pipeline already
        // exists.
        val file = currentFile ?: return
        if (audioPipeline != null) {
            return
        }

        try {
            // A positive offset starts the pipeline in append mode at that offset, so it continues
            // the earlier partial output.
            val isResume = resumeOffset > 0
            logEverRecCardInfo("OfflineSyncHelper 文件传输开始: ${file.name}, 断点续传: $isResume, offset=$resumeOffset")

            // The pcm callback drives throttled progress, completion advances the queue through
            // onFileComplete, and errors go to handleFileError.
            val handler = OfflineAudioHandler(
                pcmCallback = { emitProgress() },
                completeCallback = { fileName, receivedBytes, filePath ->
                    onFileComplete(fileName, receivedBytes, filePath)
                },
                errorCallback = { _, errorMessage -> handleFileError(errorMessage) }
            )

            // The lambda maps each pcm file name to a path inside the account's Material folder.
            audioPipeline = EverRecCardAudioPipeline(handler) { pcmFileName ->
                val materialPath = try {
                    val path = AccountUtils.file().path + "/Material/"
                    val dir = File(path)
                    if (!dir.isDirectory) dir.mkdirs()
                    path
                } catch (e: Exception) {
                    e.printStackTrace()
                    ""
                }
                File(materialPath, pcmFileName).path
            }

            audioPipeline?.start(
                opusFileName = file.name,
                appendMode = isResume,
                initialOffset = resumeOffset,
            )
        } catch (e: Exception) {
            logEverRecCardError("OfflineSyncHelper 开始文件传输失败", e)
            // handleFileError also advances to the next file, so one failed start does not halt
            // the sync.
            handleFileError("开始传输失败: ${e}")
        }
    }

    /**
     * 停止文件传输 — 将数据交给 pipeline 做 MP3 转换。
     * 由调用方确保在 fileMutex 保护下执行。
     */
    private suspend fun stopFileTransfer() {
        // A null pipeline here means no data chunk arrived for this file before the done state.
        val pipeline = audioPipeline
        if (pipeline == null) {
            handleFileError("OfflineSyncHelper.停止传输文件异常 audioPipeline is null")
            return
        }
        try {
            // On success this method does not advance the queue; the next file is started through
            // the handler's completion callback.
            val mp3Path = pipeline.finish(currentFile?.size ?: 0L, null, true, manager)
            if (mp3Path == null) {
                handleFileError("转换为 MP3 失败")
            }
            audioPipeline = null
        } catch (e: Exception) {
            logEverRecCardError("OfflineSyncHelper 停止文件传输失败", e)
            handleFileError("停止传输失败: $e")
        }
    }

    // endregion

    // region ========== 回调 ==========

    /**
     * 文件传输完成回调（OfflineAudioHandler.completeListener）。
     */
    private suspend fun onFileComplete(fileName: String, receivedBytes: Long, filePath: String) {
        // Adds the finished file's bytes to the running total used by later progress updates.
        transferredBytes += receivedBytes
        completedFiles++

        try {
            // Uses the same key format as the state-2 removal in onTransferState.
            AccountPrefs.remove(Evernote.getAppContext(), "everreccard_resume_offset_$fileName")
            logEverRecCardDebug("Preferences: 断点续传已清除 - $fileName")
        } catch (e: Exception) {
            logEverRecCardError("Preferences: 清除断点续传失败", e)
        }

        logEverRecCardInfo("OfflineSyncHelper ${fileName}传输完成 已完成接收大小:${transferredBytes}, 已完成文件数:$completedFiles/$totalFiles")
        emitEvent(SyncEvent.FileComplete(fileName, filePath, totalFiles, completedFiles))
        // Starting the next file, or ending the sync, always follows completion.
        startNextFile()
    }

    /**
     * 处理文件传输错误。
     */
    private suspend fun handleFileError(errorMessage: String) {
        val currentFileName = currentFile?.name
        // Read before cleanup, because startNextFile below replaces currentFile.
        val shouldToast = pendingRestart.get()

        if (currentFileName != null) {
            mutableEvents.emit(SyncEvent.FileError(currentFileName, errorMessage))
        }

        if (shouldToast) {
            withContext(Dispatchers.Main) {
                ToastUtils.show(
                    Evernote.getInstance().getString(R.string.everreccard_sync_failed_retry),
                    Toast.LENGTH_SHORT
                )
            }
        }

        // 清理文件传输状态
        try {
            // A cancel failure is logged; the queue still advances.
            audioPipeline?.cancel()
            audioPipeline = null
        } catch (cleanupException: Exception) {
            logEverRecCardError("OfflineSyncHelper 清理文件状态失败", cleanupException)
        }
        startNextFile()
    }

    private suspend fun onTransferState(response: FileTransferResponse) {
        val file = currentFile
        val remoteName = file?.name ?: "未知文件"

        // State codes: 0 finishes the file, 1 means missing, and 2 or 3 mean failure. Only 2 also
        // deletes the saved offset, so a later attempt restarts from zero. State 4 is ignored, and
        // other codes are only logged.
        when (response.recordFileState) {
            0 -> {
                logEverRecCardInfo("OfflineSyncHelper 文件传输完成: $remoteName")
                stopFileTransfer()
            }

            1 -> {
                logEverRecCardInfo("OfflineSyncHelper 文件不存在: $remoteName")
                handleFileError("文件不存在")
            }

            2, 3 -> {
                if (response.recordFileState == 2) {
                    try {
                        val appContext = Evernote.getAppContext()
                        AccountPrefs.remove(appContext, "everreccard_resume_offset_$remoteName")
                        logEverRecCardDebug("Preferences: 断点续传已清除 - $remoteName")
                    } catch (e: Exception) {
                        logEverRecCardError("Preferences: 清除断点续传失败", e)
                    }
                }
                logEverRecCardInfo("OfflineSyncHelper 文件传输失败: $remoteName, state=${response.recordFileState}")
                handleFileError("传输失败: state=${response.recordFileState}")
            }

            4 -> {
            }

            else -> {
                logEverRecCardDebug("OfflineSyncHelper 未知传输状态: ${response.recordFileState}")
            }
        }
    }

    // endregion

    // region ========== 进度与事件 ==========

    private suspend fun emitProgress() {
        val file = currentFile ?: return
        val now = System.currentTimeMillis()
        // At most one update per 200 ms. Example: calls at 1000, 1150 and 1250 ms emit only at
        // 1000 and 1250.
        if (now - lastEmitTime < progressIntervalMs) return
        lastEmitTime = now

        // Current-file bytes are the resume offset plus what the pipeline buffer holds so far.
        val currentReceived = resumeOffset + (audioPipeline?.getAudioBuffer()?.getTotalBytes() ?: 0L)
        val receivedBytes = transferredBytes + currentReceived
        val currentProgress = (receivedBytes.toFloat() / totalBytes * 100).coerceIn(1f, 99f)
        val currentFileIndex = completedFiles + 1
        mutableProgress.emit(
            SyncProgress(
                progress = currentProgress,
                receivedBytes = receivedBytes,
                currentFileIndex = currentFileIndex,
                totalFiles = totalFiles
            )
        )
    }

    /**
     * Public, so callers can post events too; it suspends only when subscribers are 16 events
     * behind.
     */
    suspend fun emitEvent(event: SyncEvent) {
        mutableEvents.emit(event)
    }

    // endregion
}
