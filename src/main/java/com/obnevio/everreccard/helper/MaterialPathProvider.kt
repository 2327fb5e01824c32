/*
 * Maps a file name to a path inside the account root's Material folder, creating that folder first
 * if it is not a directory.
 */
package com.obnevio.everreccard.helper

import com.evernote.util.AccountUtils
import java.io.File

/**
 * 素材路径提供类（EverRecCardRealtimeAsrHelper 专用）
 */
internal class MaterialPathProvider(
    private val helper: RealtimeAsrHelper
) : (String) -> String {
    override fun invoke(fileName: String): String {
        val materialDir = try {
            val dir = AccountUtils.file().getRootPath() + "/Material/"
            val fileDir = File(dir)
            if (fileDir.isDirectory.not()) {
                fileDir.mkdirs()
            }
            dir
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        // If building the folder throws, the empty parent resolves the name against a system
        // default directory.
        return File(materialDir, fileName).path
    }
}
