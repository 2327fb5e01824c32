/*
 * Keeps the data directory under a configured size by deleting its least recently modified entry
 * and rescanning until the total fits.
 */
package com.obnevio.ralverix.feedback

import app.config2.ConfigManager as ConfigurationManager
import java.io.File

internal class CacheTrimmer(private val owner: OfflineDotManager) : () -> Unit {


    override fun invoke() {
        trim()
    }

    fun trim() {
        var totalSize = 0f
        var oldestElement: File? = null

        val fileArray = File(owner.getDataDirectory()).listFiles()
        fileArray?.forEach { file ->
            totalSize += file.length().toFloat()
            if (oldestElement == null || file.lastModified() < oldestElement!!.lastModified()) {
                oldestElement = file
            }
        }

        val mb = totalSize / 1024f / 1024f
        // The limit is in megabytes and defaults to 200; for example, 250 MB over a limit of 200
        // deletes the oldest entry and recurses, while an unlistable directory totals 0 and
        // deletes nothing.
        val max = (ConfigurationManager.getInstance().getValue("ralverix_raw_dots_cache_limit", 200f) as Number).toFloat()
        // 超出缓存上限时删除最旧的文件，然后重新计算
        if (mb > max && oldestElement != null) {
            oldestElement?.delete()
            trim()
        }
    }

}
