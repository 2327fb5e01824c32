/*
 * Receives the outcome of a pronunciation request and plays the audio through the shared audio
 * player, using the adapter's context.
 */
package com.obnevio.everscan.ui.search

import android.net.Uri
import com.obnevio.library.materials.VocabularyFiles
import com.evernote.audio.AudioTTSController as AudioPlayer
import h.z.pronunciation.PronunciationManager.PronunciationCallback
import logging3.Timber as Logger
import java.io.File

class TtsCallback internal constructor(
    private val adapter: VocabularySearchAdapter,
    private val enKey: String,
    private val key: String
) : PronunciationCallback {

    override fun onSuccess(path: String) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - tts path = $path")
        }

        // The file location is rebuilt from enKey and key rather than taken from the reported
        // path, so playback depends on the file existing there.
        val file = File(VocabularyFiles.buildAudioPath(enKey, key))
        if (file.exists()) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[SCAN_PEN] - tts play")
            }
            val uri = Uri.fromFile(file)
            AudioPlayer.getInstance().play(adapter.context, uri, key)
        } else {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[SCAN_PEN] - tts not exists")
            }
        }
    }

    /**
     * A failed request is only logged; no retry or user feedback happens here.
     */
    override fun onError() {
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, "[SCAN_PEN] - tts download onError")
        }
    }
}
