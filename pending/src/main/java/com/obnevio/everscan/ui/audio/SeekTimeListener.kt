/*
 * Turns each reported time mark into a fire-and-forget coroutine that asks the audio player
 * fragment to seek there.
 */
package com.obnevio.everscan.ui.audio

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SeekTimeListener(private val fragment: AudioPlayerFragment) : Function1<Long, Unit> {

    override fun invoke(timeMark: Long) {
        GlobalScope.launch {
            fragment.seekTo(timeMark)
        }
    }
}
