package com.obnevio.everheadset.floatwindow

import android.view.View
import com.obnevio.everheadset.tts.TtsManager

/**
 * The ring of the TTS float window toggles playback: a playing note pauses, anything else plays.
 */
object ProgressClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        if (TtsManager.isPlaying()) {
            TtsManager.resume()
        } else {
            TtsManager.togglePlayback()
        }
    }
}
