/*
 * Builds the storage path for vocabulary audio files under a per-account vocabulary directory,
 * creating the directory when absent.
 */
package com.obnevio.library.materials

import com.evernote.util.AccountUtils
import java.io.File

object VocabularyFiles {
    @JvmStatic
    fun buildAudioPath(prefix: String, title: String): String {
        return try {
            val r = ensureVocabularyDir() + prefix
            // For prefix "w12" and title "apple" this gives "<root>/vocabulary/w12.apple.mp3".
            r + "." + title + ".mp3"
        } catch (ex: Exception) {
            ex.printStackTrace()
            ""
        }
    }

    private fun ensureVocabularyDir(): String {
        var r = ""
        try {
            r = AccountUtils.file().rootPath() + "/vocabulary/"
            val file = File(r)
            if (!file.isDirectory) {
                file.mkdirs()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            // Any exception, including one from the account root lookup, leaves an empty string as
            // the result.
            r = ""
        }
        return r
    }
}
