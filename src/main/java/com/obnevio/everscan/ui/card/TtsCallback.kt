/*
 * Plays a word's pronunciation once its download reports back. On success it ignores the reported
 * path except for logging, rebuilds the local file name from the voice prefix and the word, and
 * plays that file through the shared audio controller using the adapter's context. On error it
 * only logs.
 */
package com.obnevio.everscan.ui.card

import android.net.Uri
import android.util.Log
import com.evernote.audio.AudioTTSController
import com.evernote.util.AccountUtils
import logging3.Timber as Logger
import app.pronunciation.download.PronunciationDownloader
import java.io.File

class TtsCallback constructor(
    private val prefix: String,
    private val title: String,
    private val adapter: VocabularyCardDictionaryDetailAdapter
) : PronunciationDownloader.DownloadListener2 {

    override fun onSuccess(path: String?) {
        //tts下载完毕了
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "[SCAN_PEN] - tts path = $path")
        }
        // The name mirrors the adapter's playPronunciation: prefix british and title apple give
        // the account base directory plus /vocabulary/british.apple.mp3.
        var baseDir = ""
        var filePath = ""
        try {
            baseDir = AccountUtils.file().baseDir() + "/vocabulary/"
            val destDir = File(baseDir)
            if (!destDir.isDirectory) {
                destDir.mkdirs()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // On failure the name below stays relative, so File resolves it against the working
            // directory.
            baseDir = ""
        }

        try {
            filePath = "$baseDir$prefix.$title.mp3"
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val file = File(filePath)
        // A missing file only logs and plays nothing.
        if (file.exists()) {
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "[SCAN_PEN] - tts play")
            }
            val uri = Uri.fromFile(file)
            AudioTTSController.getInstance().play(adapter.context, uri, title)
        } else {
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "[SCAN_PEN] - tts not exists")
            }
        }
    }

    override fun onError() {
        if (Logger.isLoggable(Log.ERROR, null)) {
            Logger.log(Log.ERROR, null, null, "[SCAN_PEN] - tts download onError")
        }
    }


}
