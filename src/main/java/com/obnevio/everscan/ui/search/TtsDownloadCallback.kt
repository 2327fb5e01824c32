/*
 * Plays a downloaded word pronunciation once the pronunciation downloader reports success, and
 * only logs when the download fails. The mp3 is found by rebuilding its path from the account root
 * directory, the vocabulary folder, the prefix and the title. The path the downloader reports is
 * only logged. Playback goes through the shared AudioTTSController using the adapter's context.
 */
package com.obnevio.everscan.ui.search

import android.net.Uri
import android.util.Log
import com.evernote.audio.AudioTTSController
import com.evernote.util.AccountUtils
import logging3.Timber as Logger
import app.pronunciation.download.PronunciationDownloader
import java.io.File

class TtsDownloadCallback(
    private val prefix: String,
    private val title: String,
    private val adapter: VocabularySearchAdapter
) : PronunciationDownloader.DownloadListener2 {
    override fun onSuccess(path: String?) {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "[SCAN_PEN] - tts path = $path")
        }
        // The expected file is <root>/vocabulary/<prefix>.<title>.mp3, and the folder is created
        // if it is missing. If building it throws, filePath becomes empty, so the file name below
        // resolves as a relative path.
        var filePath: String? = ""
        try {
            filePath = AccountUtils.file().rootPath() + "/vocabulary/"
            val file = File(filePath)
            if (!file.isDirectory) {
                file.mkdirs()
            }
        } catch (e: Exception) {
            try {
                e.printStackTrace()
                filePath = ""
            } catch (ex: Exception) {
                ex.printStackTrace()
                filePath = null
            }

        }
        var audioPath = ""
        if (filePath != null) {
            try {
                audioPath = "$filePath$prefix.$title.mp3"
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val ttsFile = File(audioPath)
        // A missing file is only logged, and nothing plays.
        if (ttsFile.exists()) {
            if (Logger.isLoggable(Log.DEBUG, null))
                Logger.log(Log.DEBUG, null, null, "[SCAN_PEN] - tts play")
            val uri = Uri.fromFile(ttsFile)
            AudioTTSController.getInstance().play(adapter.context, uri, title)
        } else {
            if (Logger.isLoggable(Log.DEBUG, null))
                Logger.log(Log.DEBUG, null, null, "[SCAN_PEN] - tts not exists")
        }
    }

    override fun onError() {
        if (Logger.isLoggable(Log.ERROR, null))
            Logger.log(Log.ERROR, null, null, "[SCAN_PEN] - tts download onError")
    }

}
