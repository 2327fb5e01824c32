/*
 * Receives the result of a pronunciation download and, on success, plays the downloaded file for
 * the word. It does not use the path it is given, which it only logs. Instead it rebuilds the same
 * path that the adapter's playAudio checks, <root>/vocabulary/<type>.<title>.mp3, and takes the
 * playback context from the adapter. A download error is only logged.
 */
package com.obnevio.everscan.ui.card

import android.net.Uri
import com.evernote.audio.AudioTTSController
import com.evernote.util.AccountUtils
import java.io.File
import logging3.Timber as Logger
import app.pronunciation.download.PronunciationDownloader

internal class TtsDownloadCallback(
    private val type: String,
    private val title: String,
    private val adapter: VocabularyCardDetailAdapter
) : PronunciationDownloader.DownloadListener2 {

    override fun onSuccess(path: String?) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - tts path = $path")
        }
        // If the account root cannot be read, the prefix falls back to empty, so only the bare
        // file name "type.title.mp3" is checked.
        var audioFolder = ""
        try {
            audioFolder = AccountUtils.file().getRootPath() + "/vocabulary/"
            // 不存在创建
            val folder = File(audioFolder)
            if (!folder.isDirectory) {
                folder.mkdirs()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            audioFolder = ""
        }
        try {
            // For example, type "british" and title "apple" under root "/r" give
            // "/r/vocabulary/british.apple.mp3".
            audioFolder += "$type.$title.mp3"
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val audioFile = File(audioFolder)
        // Playback happens only if the file exists at this exact path; otherwise only a log line
        // is written.
        if (audioFile.exists()) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[SCAN_PEN] - tts play")
            }
            AudioTTSController.getInstance()
                .play(adapter.context, Uri.fromFile(audioFile), title)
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
