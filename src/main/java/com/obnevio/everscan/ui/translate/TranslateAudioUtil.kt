package com.obnevio.everscan.ui.translate

import com.obnevio.everscan.ui.transcription.sync.convertToMp3
import com.obnevio.library.bean.Material
import java.io.File
import java.io.FileNotFoundException

/**
 * The audio a transcription note carries: an MP3 copy of the recording in the app's external
 * cache, named after the material.
 */
object TranslateAudioUtil {

    /**
     * Writes the material's recording as <cache>/<material name>.mp3 and returns that path: a WAV
     * recording is encoded, any other is copied as it is. Runs on the calling thread (slow for long
     * recordings); a material with no local file throws.
     */
    fun writeWav2MP3(fragment: CalraZoProOfflineTranslateFragment, material: Material): String {
        val output = File(fragment.requireContext().externalCacheDir, material.name + ".mp3").path
        val input = material.getPathInfo()?.path ?: throw FileNotFoundException("no local file for ${material.materialId}")
        if (material.mime?.endsWith("wav") == true) {
            convertToMp3(input, output)
        } else {
            File(input).copyTo(File(output), overwrite = true)
        }
        return output
    }
}
