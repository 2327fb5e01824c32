package com.obnevio.everheadset.floatwindow

import android.view.View
import com.obnevio.everheadset.tts.TtsManager

/**
 * The speed label of the TTS float window moves playback to the next speed.
 */
object SpeedClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        TtsManager.pause()
    }
}
