/*
 * Downloads one offline speech model archive and reports every step through a single DownloadState
 * held in a StateFlow. startDownload cancels any earlier run, resets the state, then launches an
 * IO coroutine that sends a tagged request. The request's callbacks publish throttled progress,
 * record failures, or pass the saved ZIP to processDownloadedZipFile. cancel stops the work both
 * by request tag and by job, and records whether the user stopped it, which the failure callback
 * reads. The remaining helpers flatten a nested extracted folder, move files with a copy fallback,
 * search directory trees depth-first and delete the archive and extraction folder.
 */
package com.obnevio.everreccard.helper

import com.evernote.util.FileUtil
import interceptor.AppEventBusHolder
import app.net.callback.FileResponseHandler as FileDownloadCallback
import com.evernote.Evernote
import com.evernote.ui.gallery.GalleryUtils
import com.evernote.util.FileUtils2
import com.k2fsa.sherpa.onnx.ModelInfo
import com.k2fsa.sherpa.onnx.OfflineModels
import com.obnevio.mindmap.export.MindMapUtils
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

object VoiceModelDownloadManager {
    /**
     * SupervisorJob keeps one failing child coroutine, such as a progress update, from cancelling
     * the whole scope and blocking later downloads.
     */
    private val scope = MindMapUtils.scopeOf(SupervisorJob() + Dispatchers.IO)
    /**
     * Internal, so code in the same module can write it; outside readers get only the read-only
     * state view below.
     */
    internal val stateFlow = MutableStateFlow(DownloadState())
    val state = stateFlow.asStateFlow()

    private var job: Job? = null
    /**
     * Written only by cancel: it is true after a user cancel and false after the cancel(false)
     * reset that startDownload performs; onFailure reads it.
     */
    private var cancelled = false
    /**
     * -1 means no progress has been published for the current download yet, so the first progress
     * callback always publishes.
     */
    private val lastProgress = AtomicInteger(-1)

    data class DownloadState(
        val modelInfo: ModelInfo? = null,
        val downloadUrl: String? = null,
        val isDownloading: Boolean = false,
        val downloadProgress: Int = 0,
        val isDownloaded: Boolean = false,
        val error: String? = null,
        val isNetworkError: Boolean = false
    )

    /**
     * Re-checks the disk asynchronously for the model already in state, or DEFAULT_MODEL if none
     * is set; isDownloading is forced false only when the files are present, otherwise it keeps
     * its current value.
     */
    fun initialize() {
        scope.launch {
            val s = stateFlow.value
            val model = s.modelInfo ?: OfflineModels.DEFAULT_MODEL
            val downloaded = isModelReady(model)
            stateFlow.value =
                s.copy(isDownloaded = downloaded, isDownloading = if (downloaded) false else s.isDownloading)
            GalleryUtils.logEverRecCardDebug("VoiceModelDownloadManager: 初始化完成，模型 ${model.displayName}$downloaded")
        }
    }

    fun isModelReady(modelInfo: ModelInfo): Boolean {
        return VoiceModelFileHelper.isModelDownloaded(modelInfo)
    }

    fun startDownload(modelInfo: ModelInfo, url: String?) {
        // Stops any previous request and job, but passes false so the new run is not treated as
        // cancelled by the user.
        cancel(false)

        val downloadUrl = url ?: "https://cdn.app.example/models/sherpa-model.zip"
        // Uses the last URL segment as the file name, so a path ending in m.zip saves as m.zip; an
        // empty segment or one without a dot falls back to model.zip.
        val zipFileName = try {
            val last = downloadUrl.substringAfterLast('/')
            if (last.isNotEmpty() && last.contains('.')) last else "model.zip"
        } catch (e: Exception) {
            "model.zip"
        }

        // getExternalFilesDir returns null when external storage is unavailable, so the app's
        // internal files directory is used instead.
        val base = Evernote.getAppContext().let { it.getExternalFilesDir(null) ?: it.filesDir }
        val dst = File(base, zipFileName)
        GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: 开始下载模型: ${modelInfo.displayName}${modelInfo.id})")
        GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: 下载 URL: $downloadUrl")
        GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: ZIP 文件保存路径: ${dst.absolutePath}")
        lastProgress.set(-1)
        // Replaces the whole state, so an error or network flag left by an earlier attempt is
        // cleared.
        stateFlow.value = DownloadState(
            modelInfo = modelInfo,
            downloadUrl = downloadUrl,
            isDownloading = true,
            downloadProgress = 0,
            isDownloaded = false,
            error = null,
            isNetworkError = false
        )

        job = scope.launch {
            try {
                // Removes any archive left from an earlier run before the callback writes the new
                // file to the same path.
                if (dst.exists()) {
                    dst.delete()
                    GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: 已删除已存在的 ZIP 文件")
                }

                val busRequest = AppEventBusHolder.getInstance().newRequest().apply {
                    this.url = downloadUrl
                    // cancel uses this tag to abort the request.
                    tag = "VoiceModelDownload"
                }

                busRequest.execute(object : FileDownloadCallback(dst.absolutePath) {
                    override fun onStart() {
                        GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: 下载开始")
                    }

                    override fun onProgress(bytesReaded: Long, contentLength: Long, buffer: ByteArray, len: Int) {
                        // When the server reports no length (0 or negative), no progress is
                        // published at all.
                        if (contentLength > 0) {
                            // Multiplies before dividing so integer math keeps precision: 512000
                            // of 2048000 bytes gives 25.
                            val progress = (bytesReaded * 100 / contentLength).toInt()
                            val lastValue = lastProgress.get()
                            // 节流：progress 每变化 1% 更新一次
                            if (lastValue == -1 || progress - lastValue >= 1 || progress >= 99) {
                                if (progress % 10 == 0) { // 每10%记录一次日志
                                    GalleryUtils.logEverRecCardDebug("VoiceModelDownloadManager: 下载进度: $progress% ($bytesReaded/$contentLength)")
                                }
                                lastProgress.set(progress)
                                scope.launch {
                                    stateFlow.value = stateFlow.value.copy(
                                        downloadProgress = progress
                                    )
                                }
                            }
                        }
                    }

                    // Processing runs in a new coroutine, so this callback returns as soon as the
                    // work is queued.
                    override fun onFileSaved(file: File) {
                        GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: ZIP 文件下载完成: ${file.absolutePath}")
                        // 解压、整理到 voice_models、校验，并清理 ZIP 与解压目录（ProcessZipFileContinuation）
                        scope.launch {
                            processDownloadedZipFile(file, modelInfo)
                        }
                    }

                    override fun onFailure(code: Int, msg: String?) {
                        GalleryUtils.logEverRecCardError("VoiceModelDownloadManager: 下载失败: statusCode=$code, error=$msg")
                        scope.launch {
                            // 不是主动取消时标记为网络错误
                            val isNetworkError = !cancelled
                            stateFlow.value = stateFlow.value.copy(
                                isDownloading = false,
                                downloadProgress = 0,
                                error = msg ?: "",
                                isNetworkError = isNetworkError
                            )
                        }

                    }
                })

            } catch (e: Exception) {
                // Catches exceptions thrown while deleting the old file or building and sending
                // the request; these are never flagged as network errors.
                GalleryUtils.logEverRecCardError("VoiceModelDownloadManager: 下载异常", e)
                stateFlow.value = stateFlow.value.copy(
                    isDownloading = false,
                    downloadProgress = 0,
                    error = e.message ?: "",
                    isNetworkError = false
                )
            }
        }
    }

    /**
     * The default true marks a user cancel; error and isDownloaded are left untouched in the
     * state.
     */
    fun cancel(markCancelled: Boolean = true) {
        AppEventBusHolder.getInstance().cancelTag("VoiceModelDownload")
        job?.cancel()
        job = null
        lastProgress.set(-1)
        cancelled = markCancelled
        stateFlow.value = stateFlow.value.copy(
            isDownloading = false,
            downloadProgress = 0,
            isNetworkError = false
        )
        GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: 取消下载")
    }

    /**
     * 处理全量模型的二级目录
     * 确保最终使用的是通过模型校验的目录
     */
    private fun processFullModelDirectory(parentDir: File, modelInfo: ModelInfo) {
        // 查找所有子目录
        val subDirs = parentDir.listFiles()
            ?.filter { it.isDirectory }
            ?.sortedByDescending { it.lastModified() }
        
        // Subfolders are sorted newest first, so the search below picks the newest folder that
        // passes validation, or else the newest folder; it returns early when listFiles gives null
        // or there are no folders.
        if (subDirs.isNullOrEmpty()) {
            return // 没有子目录，直接使用父目录
        }
        
        // 查找通过模型校验的子目录，找不到时使用最新的子目录
        val targetDir = subDirs.find { subDir ->
            VoiceModelFileHelper.isModelDownloaded(modelInfo, subDir)
        } ?: subDirs.first()
        
        // 如果找到的目标目录不是父目录本身，需要移动内容
        if (targetDir != parentDir) {
            // targetDir always comes from the parent's own listing, so here it is a child folder
            // whose contents are lifted one level up.
            GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: 发现二级目录: ${targetDir.name}，移动到父目录")
            
            // 移动二级目录的所有内容到父目录
            targetDir.listFiles()?.forEach { file ->
                val targetFile = File(parentDir, file.name)
                // A same-named entry in the parent is removed first so the rename has a free
                // destination; folders need a recursive delete, files a plain one.
                if (file.isDirectory) {
                    // 如果是目录，先删除已存在的目标目录再移动
                    if (targetFile.exists()) {
                        targetFile.deleteRecursively()
                    }
                    file.renameTo(targetFile)
                } else {
                    // 如果是文件，直接移动
                    if (targetFile.exists()) {
                        targetFile.delete()
                    }
                    file.renameTo(targetFile)
                }
            }
            
            // 删除二级目录
            targetDir.deleteRecursively()
            GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: 已移动二级目录内容到父目录")
        }
    }

    /**
     * Deletes any existing target tree, then tries a rename; when renameTo returns false, for
     * example across storage volumes, it falls back to a copy-based move that also creates parent
     * folders.
     */
    internal fun moveFile(source: File, target: File) {
        if (target.exists()) {
            target.deleteRecursively()
        }
        if (!source.renameTo(target)) {
            GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: renameTo 失败，使用复制方式移动: ${source.name}")
            FileUtils2.moveFileCreatingParentDirs(source, target)
        }
    }


    internal fun findDirectory(parentDir: File, dirName: String): File? {
        return findDirectoryRecursive(parentDir, dirName)
    }

    /**
     * Depth-first: at each level it checks for a direct child with the name before descending, so
     * a root holding both x and a/x returns root/x. Sibling order follows listFiles.
     */
    private fun findDirectoryRecursive(dir: File, targetName: String): File? {
        if (!dir.exists() || !dir.isDirectory) return null
        val direct = File(dir, targetName)
        if (direct.exists() && direct.isDirectory) return direct
        dir.listFiles()?.filter { it.isDirectory }?.forEach { subDir ->
            findDirectoryRecursive(subDir, targetName)?.let { return it }
        }
        return null
    }

    internal fun findFile(parentDir: File, fileName: String): File? {
        return findFileRecursive(parentDir, fileName)
    }

    /**
     * Same search as for folders, but a match must be a regular file; a folder with the name is
     * skipped and the search goes deeper.
     */
    private fun findFileRecursive(dir: File, targetName: String): File? {
        if (!dir.exists() || !dir.isDirectory) return null
        val direct = File(dir, targetName)
        if (direct.exists() && direct.isFile) return direct
        dir.listFiles()?.filter { it.isDirectory }?.forEach { subDir ->
            findFileRecursive(subDir, targetName)?.let { return it }
        }
        return null
    }
    
    /**
     * 清理下载的文件
     * @param zipFile ZIP 文件
     * @param extractedDir 解压后的目录
     */
    internal fun cleanup(zipFile: File, extractedDir: File?) {
        // Each deletion has its own try, so an error while removing the ZIP still lets the
        // extracted folder be removed.
        try {
            // 删除 ZIP 文件
            if (zipFile.exists()) {
                zipFile.delete()
                GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: 已删除 ZIP 文件: ${zipFile.absolutePath}")
            }
        } catch (e: Exception) {
            GalleryUtils.logEverRecCardError("VoiceModelDownloadManager: 删除 ZIP 文件失败", e)
        }
        
        try {
            // 删除解压后的目录（如果存在）
            extractedDir?.let {
                if (it.exists()) {
                    it.deleteRecursively()
                    GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: 已删除解压后的文件夹: ${it.absolutePath}")
                }
            }
        } catch (e: Exception) {
            GalleryUtils.logEverRecCardError("VoiceModelDownloadManager: 删除解压后的文件夹失败", e)
        }
    }
}
