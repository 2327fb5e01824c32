/*
 * Keeps one resume point per device address in account preferences so an interrupted file transfer
 * can continue. Each point is stored as JSON holding the partial file's name, its size on disk
 * when saved, and the transfer offset. saveResumeOffset writes a point and clearResumeOffset
 * removes it. loadResumeTarget reads a point back, checks the partial file still exists and is at
 * least the saved size, cuts off any extra bytes, renames it to the wanted name, and returns its
 * path with the offset. It clears the point itself when the file is too short or cannot be
 * truncated.
 */
package com.obnevio.everreccard.manager

import com.evernote.Evernote
import com.evernote.ui.gallery.GalleryUtils
import com.obnevio.utils.AccountPrefs
import java.io.File
import java.io.RandomAccessFile
import java.io.Serializable
import org.json.JSONObject
import kotlin.Pair as Pair2

/**
 * 断点续传偏移持久化管理器（AccountPrefs）
 */
object ResumeOffsetManager {
    /**
     * Joined with the device address to form the preferences key, so each address has one point
     * and a later save overwrites the earlier one; a null address becomes the text "null" in the
     * key.
     */
    private const val DEVICE_KEY_PREFIX = "everreccard_resume_offset_"

    /**
     * The file size is read at call time, separately from the given offset. Any exception is only
     * logged, so the caller cannot tell that saving failed.
     */
    fun saveResumeOffset(deviceAddress: String?, targetFilePath: String?, offset: Long) {
        // A non-positive offset is not saved, and any point already stored for the device is left
        // untouched.
        if (offset <= 0) {
            GalleryUtils.logEverRecCardDebug("Preferences: offset<=0 不保存断点 $deviceAddress")
            return
        }
        try {
            val tmpFile = File(targetFilePath)
            val diskFileName = tmpFile.name
            // A missing target file is saved with size 0.
            val diskFileSize = if (tmpFile.exists()) tmpFile.length() else 0L
            val info = ResumeOffsetInfo(diskFileName, diskFileSize, offset)
            val key = DEVICE_KEY_PREFIX + deviceAddress
            AccountPrefs.putString(Evernote.getAppContext(), key, info.toJson())
            GalleryUtils.logEverRecCardInfo("Preferences: 保存断点续传 - device=$deviceAddress, disk=$diskFileName, size=$diskFileSize, offset=$offset")
        } catch (e: Exception) {
            GalleryUtils.logEverRecCardError("Preferences: 保存断点续传失败", e)
        }
    }

    /**
     * Returns null whenever the point is missing or unusable; otherwise returns the path to keep
     * writing to and the offset to resume from.
     */
    fun loadResumeTarget(
        deviceAddress: String?,
        materialSavePath: String,
        requiredDiskFileName: String
    ): Pair2<String, Long>? {
        val info = getResumeOffsetInfo(deviceAddress) ?: return null
        if (info.offset <= 0) return null
        val diskFile = File(materialSavePath, info.diskFileName)
        if (!diskFile.exists()) {
            GalleryUtils.logEverRecCardDebug("Preferences: 断点文件不存在: ${diskFile.path}")
            return null
        }
        val actualSize = diskFile.length()
        // A shorter file has lost bytes since the save, so the point is dropped rather than
        // reused.
        if (actualSize < info.diskFileSize) {
            GalleryUtils.logEverRecCardDebug("Preferences: 断点文件大小不足 实际=$actualSize 期望=${info.diskFileSize}")
            clearResumeOffset(deviceAddress)
            return null
        }
        // Extra bytes written after the save are cut off so the file matches the saved offset's
        // state; for example, a saved size of 4096 with 5000 bytes on disk is truncated to 4096.
        if (actualSize > info.diskFileSize) {
            GalleryUtils.logEverRecCardInfo("Preferences: 断点文件偏大，截断 实际=$actualSize 期望=${info.diskFileSize}")
            try {
                RandomAccessFile(diskFile.path, "rw").use { it.setLength(info.diskFileSize) }
            } catch (e: Exception) {
                GalleryUtils.logEverRecCardError("Preferences: 断点文件截断失败", e)
                clearResumeOffset(deviceAddress)
                return null
            }
        }
        val newFile = File(materialSavePath, requiredDiskFileName)
        // A rename happens only when the names differ. An existing file at the target is deleted
        // first, and if that delete or the rename fails, null is returned but the point is kept.
        if (info.diskFileName != requiredDiskFileName) {
            if (newFile.exists()) {
                if (newFile.delete()) {
                    GalleryUtils.logEverRecCardDebug("Preferences: 已删除断点重命名目标处的旧文件: ${newFile.path}")
                } else {
                    GalleryUtils.logEverRecCardError("Preferences: 断点重命名前删除已存在目标失败: ${newFile.path}", null)
                    return null
                }
            }
            val ok = diskFile.renameTo(newFile)
            if (!ok) {
                GalleryUtils.logEverRecCardError("Preferences: 断点文件重命名失败: ${info.diskFileName} -> $requiredDiskFileName", null)
                return null
            }
            GalleryUtils.logEverRecCardInfo("Preferences: 断点文件已重命名: ${info.diskFileName} -> $requiredDiskFileName")
        }
        // When no rename was needed, newFile names the same path as diskFile.
        return Pair2(newFile.path, info.offset)
    }

    fun clearResumeOffset(deviceAddress: String?) {
        try {
            AccountPrefs.remove(Evernote.getAppContext(), DEVICE_KEY_PREFIX + deviceAddress)
            GalleryUtils.logEverRecCardDebug("Preferences: 断点续传已清除 - $deviceAddress")
        } catch (e: Exception) {
            GalleryUtils.logEverRecCardError("Preferences: 清除断点续传失败", e)
        }
    }

    /**
     * An empty stored string means no point, and JSON that cannot be parsed also gives null
     * without clearing the stored value.
     */
    private fun getResumeOffsetInfo(deviceAddress: String?): ResumeOffsetInfo? {
        return try {
            val key = DEVICE_KEY_PREFIX + deviceAddress
            val json = AccountPrefs.getString(Evernote.getAppContext(), key, "")
            if (json.isEmpty()) return null
            val info = try {
                val obj = JSONObject(json)
                ResumeOffsetInfo(
                    obj.getString("diskFileName"),
                    obj.getLong("diskFileSize"),
                    obj.getLong("offset")
                )
            } catch (e: Exception) {
                GalleryUtils.logEverRecCardError("Preferences: 解析断点 JSON 失败: $json", e)
                null
            }
            if (info != null && info.offset > 0) {
                GalleryUtils.logEverRecCardInfo("Preferences: 读取断点续传 - device=$deviceAddress, disk=${info.diskFileName}, offset=${info.offset}")
            }
            info
        } catch (e: Exception) {
            GalleryUtils.logEverRecCardError("Preferences: 获取断点续传失败", e)
            null
        }
    }

    /**
     * connectTime defaults to the moment of creation, and toDevice leaves it out.
     */
    data class SavedDevice(
        val name: String,
        val address: String,
        val productType: String,
        val connectTime: Long = System.currentTimeMillis()
    ) : Serializable {
        fun toDevice(): EverRecCardDevice = EverRecCardDevice(name, address, productType)
    }

    data class ResumeOffsetInfo(
        val diskFileName: String,
        val diskFileSize: Long,
        val offset: Long
    ) {
        /**
         * These keys must match the ones getResumeOffsetInfo reads back.
         */
        fun toJson(): String {
            val obj = JSONObject()
            obj.put("diskFileName", diskFileName)
            obj.put("diskFileSize", diskFileSize)
            obj.put("offset", offset)
            return obj.toString()
        }
    }
}
