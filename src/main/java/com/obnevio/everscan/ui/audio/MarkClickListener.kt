/*
 * Handles mark-button clicks by recording a time mark at the wave view's current position, but
 * only while playback is active.
 */
package com.obnevio.everscan.ui.audio

import android.view.View
import com.obnevio.everscan.ScanEventTracker
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class MarkClickListener(private val fragment: AudioPlayerFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (!fragment.playing) {
            return
        }
        ScanEventTracker.trackAudioPlayer(fragment, "mark")
        // The mark is added on GlobalScope, so that work is not tied to the fragment's lifecycle.
        fragment.getWaveView().markPosition { timeMark ->
            GlobalScope.launch { fragment.addMark(timeMark) }
        }
    }

}
