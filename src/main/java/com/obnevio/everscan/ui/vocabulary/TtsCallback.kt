/*
 * Handles the result of a pronunciation request for one word. On success, it looks for the audio
 * file built from region and value and plays it through the audio controller with the adapter's
 * context. Otherwise, it only logs.
 */
package com.obnevio.everscan.ui.vocabulary

import android.net.Uri
import h.z.pronunciation.PronunciationManager
import com.evernote.audio.AudioTTSController as AudioPlayer2
import com.obnevio.library.materials.VocabularyFiles
import logging3.Timber as Logger
import java.io.File

internal class TtsCallback(
    private val adapter: VocabularyAdapter,
    private val region: String,
    private val value: String
) : PronunciationManager.PronunciationCallback {
    override fun onSuccess(path: String) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - tts path = $path")
        }
        // The path passed in is only logged. Playback uses the location rebuilt from region and
        // value, so if the two differ, nothing plays.
        val audioFile = File(VocabularyFiles.buildAudioPath(region, value))
        if (audioFile.exists()) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[SCAN_PEN] - tts play")
            }
            val uri = Uri.fromFile(audioFile)
            AudioPlayer2.getInstance().play(adapter.context, uri, value)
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
