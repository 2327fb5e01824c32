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
    private val scope = MindMapUtils.scopeOf(SupervisorJob() + Dispatchers.IO)
    internal val stateFlow = MutableStateFlow(DownloadState())
    val state = stateFlow.asStateFlow()

    private var job: Job? = null
    private var cancelled = false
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
        cancel(false)

        val downloadUrl = url ?: "https://cdn.app.example/models/sherpa-model.zip"
        val zipFileName = try {
            val last = downloadUrl.substringAfterLast('/')
            if (last.isNotEmpty() && last.contains('.')) last else "model.zip"
        } catch (e: Exception) {
            "model.zip"
        }

        val base = Evernote.getAppContext().let { it.getExternalFilesDir(null) ?: it.filesDir }
        val dst = File(base, zipFileName)
        GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: 开始下载模型: ${modelInfo.displayName}${modelInfo.id})")
        GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: 下载 URL: $downloadUrl")
        GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: ZIP 文件保存路径: ${dst.absolutePath}")
        lastProgress.set(-1)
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
                if (dst.exists()) {
                    dst.delete()
                    GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: 已删除已存在的 ZIP 文件")
                }

                val busRequest = AppEventBusHolder.getInstance().newRequest().apply {
                    this.url = downloadUrl
                    tag = "VoiceModelDownload"
                }

                busRequest.execute(object : FileDownloadCallback(dst.absolutePath) {
                    override fun onStart() {
                        GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: 下载开始")
                    }

                    override fun onProgress(bytesReaded: Long, contentLength: Long, buffer: ByteArray, len: Int) {
                        if (contentLength > 0) {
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

                    override fun onFileSaved(file: File) {
                        GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: ZIP 文件下载完成: ${file.absolutePath}")
                        scope.launch {
                            withContext(Dispatchers.IO) {
                                var totalSize = 0L
                                var extractedDir: File? = null
                                try {
                                    // 下载完成，开始解压
                                    GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: 开始解压模型文件: ${file.absolutePath}")

                                    if (!file.exists()) {
                                        throw Exception("ZIP 文件不存在: ${file.absolutePath}")
                                    }
                                    totalSize = file.length()

                                    // 创建解压目录
                                    extractedDir =
                                        File(modelInfo.getLocalModelDir(Evernote.getAppContext(), requireFullSize = false)).parentFile
                                        ?.let { ensureDirectoryExists(modelInfo.getLocalModelDir(Evernote.getAppContext())) }
                                            ?: throw Exception("创建解压目录失败")
                                    GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: 创建解压目录: ${extractedDir.absolutePath}")

                                    // 解压 ZIP 文件到目标目录
                                    FileUtil.unzip(file, extractedDir)
                                    GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: 解压完成，开始移动文件")

                                    // 模型所在的源文件夹路径
                                    val sourceFolderPath =
                                        findDirectory(extractedDir, modelInfo.getLocalModelDir(Evernote.getAppContext()))
                                            ?: throw Exception(
                                                "解压后未找到文件夹: ${
                                                    modelInfo.getLocalModelDir(
                                                        Evernote.getAppContext(), requireFullSize = false
                                                    )
                                                }"
                                            )
                                    val targetFolderPath =
                                        File(modelInfo.getLocalModelDir(Evernote.getAppContext()).replace("_fp16", ""))

                                    // 移动模型文件到目标目录
                                    moveFile(sourceFolderPath, targetFolderPath)
                                    GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: 模型文件移动完成: ${targetFolderPath.absolutePath}")
                                    
                                    // 如果是全量模型（非 fp16），进一步处理二级目录
                                    if (!modelInfo.isFp16) {
                                        processFullModelDirectory(targetFolderPath, modelInfo)
                                        GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: 全量模型二级目录处理完成")
                                    }
                                    
                                    // 删除解压后的文件夹
                                    try {
                                        if (extractedDir.exists()) {
                                            extractedDir.deleteRecursively()
                                            GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: 已删除解压后的文件夹: ${extractedDir.absolutePath}")
                                        }
                                    } catch (e: Exception) {
                                        GalleryUtils.logEverRecCardError(
                                            "VoiceModelDownloadManager: 删除解压后的文件夹失败",
                                            e
                                        )
                                    }

                                    // 校验模型文件完整性
                                    GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: 开始校验模型文件完整性")
                                    val actualModelDir = if (modelInfo.isFp16) {
                                        targetFolderPath
                                    } else {
                                        // 全量模型：查找二级目录
                                        val parentDir = targetFolderPath
                                        val subDirs = parentDir.listFiles()
                                            ?.filter { it.isDirectory }
                                            ?.sortedByDescending { it.lastModified() }
                                        subDirs?.firstOrNull() ?: parentDir
                                    }
                                    
                                    if (!VoiceModelFileHelper.isModelDownloaded(modelInfo, actualModelDir)) {
                                        // 校验失败，清理文件
                                        GalleryUtils.logEverRecCardError("VoiceModelDownloadManager: 模型文件校验失败: ${actualModelDir.absolutePath}")
                                        
                                        // 删除 ZIP 文件
                                        try {
                                            if (file.exists()) {
                                                file.delete()
                                                GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: 校验失败后已删除 ZIP 文件: ${file.absolutePath}")
                                            }
                                        } catch (e: Exception) {
                                            GalleryUtils.logEverRecCardError(
                                                "VoiceModelDownloadManager: 校验失败后删除 ZIP 文件失败",
                                                e
                                            )
                                        }
                                        
                                        // 删除模型目录（如果存在）
                                        try {
                                            if (targetFolderPath.exists()) {
                                                targetFolderPath.deleteRecursively()
                                                GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: 校验失败后已删除模型目录: ${targetFolderPath.absolutePath}")
                                            }
                                        } catch (e: Exception) {
                                            GalleryUtils.logEverRecCardError(
                                                "VoiceModelDownloadManager: 校验失败后删除模型目录失败",
                                                e
                                            )
                                        }
                                        
                                        stateFlow.value = stateFlow.value.copy(
                                            isDownloading = false,
                                            isDownloaded = false,
                                            error = "模型文件校验失败，请重新下载",
                                            downloadProgress = 0
                                        )
                                        return@withContext
                                    }
                                    GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: 模型文件校验通过")

                                    GalleryUtils.logEverRecCardEInfoWithFlags(
                                        unzipModelEvent(
                                            modelName = modelInfo.displayName,
                                            size = totalSize,
                                            success = true,
                                            code = 0,
                                            msg = "success"
                                        )
                                    )

                                    stateFlow.value = stateFlow.value.copy(
                                        isDownloading = false,
                                        isDownloaded = true,
                                        error = null,
                                        downloadProgress = 100
                                    )

                                } catch (e: Exception) {
                                    GalleryUtils.logEverRecCardError("VoiceModelDownloadManager: 解压模型文件失败", e)
                                    
                                    // 解压失败，需要清理文件
                                    // 1. 删除 ZIP 文件
                                    try {
                                        if (file.exists()) {
                                            file.delete()
                                            GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: 解压失败后已删除 ZIP 文件: ${file.absolutePath}")
                                        }
                                    } catch (deleteException: Exception) {
                                        GalleryUtils.logEverRecCardError(
                                            "VoiceModelDownloadManager: 解压失败后删除 ZIP 文件失败",
                                            deleteException
                                        )
                                    }
                                    
                                    // 2. 删除解压后的文件夹（如果已创建）
                                    try {
                                        extractedDir?.let { dir ->
                                            if (dir.exists()) {
                                                dir.deleteRecursively()
                                                GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: 解压失败后已删除解压文件夹: ${dir.absolutePath}")
                                            }
                                        }
                                    } catch (deleteException: Exception) {
                                        GalleryUtils.logEverRecCardError(
                                            "VoiceModelDownloadManager: 解压失败后删除解压文件夹失败",
                                            deleteException
                                        )
                                    }
                                    
                                    // 3. 删除可能已移动的目标目录
                                    try {
                                        val targetFolderPath = File(
                                            modelInfo.getLocalModelDir(Evernote.getAppContext()).replace("_fp16", "")
                                        )
                                        if (targetFolderPath.exists()) {
                                            targetFolderPath.deleteRecursively()
                                            GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: 解压失败后已删除目标目录: ${targetFolderPath.absolutePath}")
                                        }
                                    } catch (deleteException: Exception) {
                                        GalleryUtils.logEverRecCardError(
                                            "VoiceModelDownloadManager: 解压失败后删除目标目录失败",
                                            deleteException
                                        )
                                    }
                                    
                                    GalleryUtils.logEverRecCardEInfoWithFlags(
                                        unzipModelEvent(
                                            modelName = modelInfo.displayName,
                                            size = totalSize,
                                            success = false,
                                            code = 1,
                                            msg = "error"
                                        )
                                    )
                                    stateFlow.value = stateFlow.value.copy(
                                        isDownloading = false,
                                        isDownloaded = false,
                                        error = "解压模型文件失败: ${e.message}",
                                        downloadProgress = 0
                                    )
                                }
                            }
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
        
        if (subDirs.isNullOrEmpty()) {
            return // 没有子目录，直接使用父目录
        }
        
        // 查找通过模型校验的子目录，找不到时使用最新的子目录
        val targetDir = subDirs.find { subDir ->
            VoiceModelFileHelper.isModelDownloaded(modelInfo, subDir)
        } ?: subDirs.first()
        
        // 如果找到的目标目录不是父目录本身，需要移动内容
        if (targetDir != parentDir) {
            GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: 发现二级目录: ${targetDir.name}，移动到父目录")
            
            // 移动二级目录的所有内容到父目录
            targetDir.listFiles()?.forEach { file ->
                val targetFile = File(parentDir, file.name)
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

    internal fun moveFile(source: File, target: File) {
        if (target.exists()) {
            target.deleteRecursively()
        }
        if (!source.renameTo(target)) {
            GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: renameTo 失败，使用复制方式移动: ${source.name}")
            FileUtils2.moveFile2(source, target)
        }
    }


    internal fun findDirectory(parentDir: File, dirName: String): File? {
        return findDirectoryRecursive(parentDir, dirName)
    }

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
