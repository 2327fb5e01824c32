/*
 * Moves the model folder and the VAD file from an extracted folder into a voice_models directory
 * under the app's files base. The model folder is named by the model info, and the VAD file name
 * comes from config or a fallback. Both items are located before either is moved. The model folder
 * moves first, and a missing item ends the run with IllegalStateException.
 */
package com.obnevio.everreccard.helper

import com.obnevio.everreccard.helper.VoiceModelDownloadManager as CacheLog
import android.content.Context
import com.evernote.Evernote
import com.evernote.ui.gallery.GalleryUtils
import com.k2fsa.sherpa.onnx.ModelInfo
import com.k2fsa.sherpa.onnx.getVadModelConfig
import java.io.File

class DuplicateNameFilter(
    private val modelInfo: ModelInfo,
    private val extractedFolder: File
) {
    
    /**
     * 组织解压后的文件到 voice_models 目录
     * 找到模型文件夹并移动到以模型名字命名的目录
     */
    fun organizeExtractedFiles() {
        GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: 开始组织解压后的文件")
        val context: Context = Evernote.getAppContext()
        val externalDir: File? = context.getExternalFilesDir(null)
        val filesDir: File = externalDir ?: context.getFilesDir()
        val modelsDir = File(filesDir, "voice_models")
        
        // 确保 voice_models 目录存在
        if (!modelsDir.exists()) {
            modelsDir.mkdirs()
        }
        
        // 找到模型文件夹
        val modelFolderName: String = modelInfo.modelDir
        
        // 获取 VAD 文件名（从配置中获取，如果无法获取则使用默认值）
        val vadFileName: String = try {
            // A thrown exception here is logged and becomes null, so the elvis below supplies the
            // default name; the outer catch gives the same default for any other failure.
            val vadConfig = try {
                getVadModelConfig(0x0, null)
            } catch (e: Exception) {
                GalleryUtils.logEverRecCardError("VoiceModelFileHelper: 获取 VAD 配置失败", e)
                null
            }
            vadConfig?.name ?: "silero_vad.onnx"
        } catch (e: Exception) {
            GalleryUtils.logEverRecCardError("VoiceModelFileHelper: 获取 VAD 文件名失败，使用默认值", e)
            "silero_vad.onnx"
        }
        
        // 查找模型文件夹
        val foundModelDir: File? = CacheLog.findDirectory(extractedFolder, modelFolderName)
        
        // 查找 VAD 文件
        val foundVadFile: File? = CacheLog.findFile(extractedFolder, vadFileName)
        
        // 移动模型文件夹
        if (foundModelDir != null && foundModelDir.exists()) {
            // The target keeps the configured folder name: modelDir "abc" ends up as
            // voice_models/abc wherever it was found.
            val targetModelDir = File(modelsDir, modelFolderName)
            GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: 移动模型目录从 ${foundModelDir.absolutePath} 到 ${targetModelDir.absolutePath}")
            CacheLog.moveFile(foundModelDir, targetModelDir)
        } else {
            GalleryUtils.logEverRecCardError("VoiceModelDownloadManager: 未找到模型目录: $modelFolderName", null)
            // Throwing here skips the VAD step entirely, so nothing is moved when the model folder
            // is absent.
            throw IllegalStateException("未找到模型目录: $modelFolderName")
        }
        
        // 移动 VAD 文件
        if (foundVadFile != null && foundVadFile.exists()) {
            val targetVadFile = File(modelsDir, vadFileName)
            GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: 移动 VAD 文件从 ${foundVadFile.absolutePath} 到 ${targetVadFile.absolutePath}")
            CacheLog.moveFile(foundVadFile, targetVadFile)
        } else {
            GalleryUtils.logEverRecCardError("VoiceModelDownloadManager: 未找到 VAD 文件: $vadFileName", null)
            // The model folder has already been moved by this point, so it stays under
            // voice_models even when this throws.
            throw IllegalStateException("未找到 VAD 文件: $vadFileName")
        }
        
        GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: 文件组织完成")
    }
}
