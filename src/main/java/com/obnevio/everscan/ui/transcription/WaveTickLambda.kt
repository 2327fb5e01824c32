/*
 * Each call polls one volume from the fragment's volumeQueue and passes it to the wave view as a
 * one-element list; an empty queue does nothing.
 */
package com.obnevio.everscan.ui.transcription

import com.obnevio.R
import com.obnevio.everscan.ui.audio.RealTimeWaveView
import java.util.LinkedList

internal class WaveTickLambda(
    private val fragment: TranscriptionRealTimeFragment,
) : (Long) -> Unit {
    override fun invoke(it: Long) {
        val item = fragment.volumeQueue.poll()
        if (item != null) {
            val l = LinkedList<Int>()
            l.add(item)
            fragment.requireView().findViewById<RealTimeWaveView>(R.id.audio_wave_view)
                .enqueueLines(l, 70)
        }
    }
}
