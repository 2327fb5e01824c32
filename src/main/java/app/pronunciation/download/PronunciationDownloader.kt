/*
 * Fetches a text-to-speech MP3 for a word and language from a fixed CDN location into the
 * account's vocabulary folder. downloadTtsFile builds both the remote URL and the local path, then
 * hands them to a DownloadManager together with a TtsDownloadListener that forwards the outcome to
 * the caller's DownloadListener2. One shared instance is kept in the companion and is only
 * available after setInstance has been called.
 */
package app.pronunciation.download

import android.content.Context
import android.net.Uri
import app.download.DownloadManager
import com.evernote.util.AccountUtils
import logging3.Timber as Logger
import java.io.File

class PronunciationDownloader(context: Context) {

    companion object {
        /**
         * Null until setInstance is called; getInstance returns whatever was last stored,
         * including null.
         */
        private var sInstance: PronunciationDownloader? = null

        @JvmStatic
        fun getInstance(): PronunciationDownloader? {
            return sInstance
        }

        @JvmStatic
        fun setInstance(instance: PronunciationDownloader?) {
            sInstance = instance
        }
    }

    private var downloader =
        DownloadManager(
            null,
            3,
            PronunciationDownloader::class.java.simpleName
        )

    /**
     * 下载tts发音
     *
     * @param cloudWord 存储在cdn上的名称
     * @param lang 语言
     * @param callback 回调
     */
    fun downloadTtsFile(cloudWord: String, lang: String, callback: DownloadListener2) {
        // Example: cloudWord "hello" and lang "en" give baseDir + "/vocabulary/hello.en.mp3",
        // fetched from ".../PronunciationResources/hello/en.mp3".
        var localFilePath = ""
        try {
            try {
                val saveDir = AccountUtils.file().baseDir() + "/vocabulary/"
                val dirFile = File(saveDir)
                if (!dirFile.isDirectory) {
                    dirFile.mkdirs()
                }
                localFilePath = saveDir
            } catch (e: Exception) {
                e.printStackTrace()
                localFilePath = ""
            }
            localFilePath += cloudWord + "." + lang + ".mp3"
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] -  tts downloadTTSFile path = $localFilePath")
        }
        val url =
            "https://cdn.notes.example/app/PronunciationResources/" + cloudWord + "/" + lang + ".mp3"
        downloader.download(
            Uri.parse(url),
            localFilePath,
            TtsDownloadListener(callback, localFilePath),
            null,
            null
        )
    }

    interface DownloadListener2 {
        fun onSuccess(path: String?)
        fun onError()
    }
}
