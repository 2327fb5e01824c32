/*
 * Handles the end of a pronunciation download. On success it rebuilds a local mp3 path from the
 * account root, a vocabulary subdirectory and the prefix and title given at construction. If that
 * file exists, it plays it through the shared TTS controller using the adapter's context. The path
 * handed to onSuccess is only logged, and errors are only logged.
 */
package com.obnevio.everscan.ui.vocabulary

import android.net.Uri
import app.pronunciation.download.PronunciationDownloader
import com.evernote.audio.AudioTTSController
import com.evernote.util.AccountUtils
import logging3.Timber as Logger
import java.io.File

class TtsPlaybackCallback(private val prefix: String, private val title: String, private val adapter: VocabularyAdapter) : PronunciationDownloader.DownloadListener2 {

    override fun onSuccess(path: String?) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - tts path = $path")
        }
        // 播放
        var ttsPath: String? = ""
        // If resolving the root path or creating the directory throws, ttsPath falls back to
        // empty, so the file name below becomes a relative path.
        try {
            ttsPath = (AccountUtils.file().getRootPath() + "/vocabulary/")
            val dir = File(ttsPath)
            if (!dir.isDirectory) {
                dir.mkdirs()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ttsPath = ""
        }
        try {
            // Example: prefix "en" and title "apple" give "<root>/vocabulary/en.apple.mp3".
            ttsPath += "$prefix.$title.mp3"
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val file = File(ttsPath)
        // When the file is missing, nothing plays and only a debug line is logged.
        if (file.exists()) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[SCAN_PEN] - tts play")
            }
            val uri = Uri.fromFile(file)
            AudioTTSController.getInstance().play(adapter.context, uri, title)
        } else {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[SCAN_PEN] - tts not exists")
            }
        }
    }

    override fun onError() {
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, "[SCAN_PEN] - tts download onError")
        }
    }

}
