/*
 * Unzips a ZIP file into the app's files base directory and works out which folder the archive
 * produced. Folder names recorded before unzipping separate new folders from ones already there. A
 * folder named after the ZIP is preferred. Otherwise the newly appeared folders decide, and null
 * is returned when none appeared.
 */
package com.obnevio.everreccard.helper

import android.content.Context
import com.evernote.Evernote
import com.evernote.ui.gallery.GalleryUtils
import com.obnevio.utils.ZipUtils
import java.io.File

class FileUtils2(private val zipFile: File) {
    
    /**
     * 解压 ZIP 文件并找到解压后的文件夹
     */
    fun extractAndFindFolder(): File? {
        GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: 开始解压 ZIP 文件: ${zipFile.absolutePath}")
        val context: Context = Evernote.getAppContext()
        val baseDir: File = context.getExternalFilesDir(null) ?: context.filesDir
        
        // 解压前记录目录下已有的文件夹
        val existingFolders: Set<String> = baseDir.listFiles()
            ?.filter { it.isDirectory }
            ?.map { it.name }
            ?.toSet() ?: emptySet()
        
        ZipUtils.unzip(zipFile, baseDir.getAbsolutePath())
        GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: ZIP 文件解压完成")
        
        // 优先通过 ZIP 文件名判断解压后的文件夹名称
        val zipFileName: String = zipFile.name
        val folders: List<File> = baseDir.listFiles()
            ?.filter { it.isDirectory }
            ?: emptyList()
        val extractedFolderFromZip: File? = folders
            .find { folder: File -> folder.name == zipFileName.removeSuffix(".zip") }
        
        // For model-x.zip, a folder model-x is chosen only if it did not exist before unzipping; a
        // pre-existing model-x falls through to the new-folder search below.
        val extractedFolder: File? = if (extractedFolderFromZip != null && zipFileName.removeSuffix(".zip") !in existingFolders) {
            GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: 找到解压后的文件夹（按 ZIP 文件名）: ${extractedFolderFromZip.absolutePath}")
            extractedFolderFromZip
        } else {
            // 如果按 ZIP 文件名找不到，则从解压后新出现的文件夹中查找
            val newFolders: List<File> = folders
                .filter { folder: File -> folder.name !in existingFolders }
            
            when {
                newFolders.isEmpty() -> {
                    GalleryUtils.logEverRecCardError("VoiceModelDownloadManager: 未找到解压后新创建的文件夹", null)
                    null
                }
                newFolders.size == 1 -> {
                    // 只有一个新文件夹
                    GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: 找到解压后的文件夹（唯一新文件夹）: ${newFolders[0].absolutePath}")
                    newFolders[0]
                }
                else -> {
                    // 多个新文件夹，选择最新的
                    val latestFolder: File? = newFolders.maxByOrNull { it.lastModified() }
                    GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: 找到解压后的文件夹（多个新文件夹中选择最新的）: ${latestFolder?.absolutePath}")
                    latestFolder
                }
            }
        }
        
        // This check only logs; the folder is returned as found, even one that no longer exists.
        if (extractedFolder == null || !extractedFolder.exists()) {
            GalleryUtils.logEverRecCardError("VoiceModelDownloadManager: 未找到解压后的文件夹", null)
        } else {
            GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: 找到解压后的文件夹: ${extractedFolder.absolutePath}")
        }
        return extractedFolder
    }
}
