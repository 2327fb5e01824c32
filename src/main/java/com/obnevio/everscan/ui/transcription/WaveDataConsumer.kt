/*
 * Each tick takes at most one volume value from the fragment's queue and passes it to the audio
 * wave view as a one-element line list.
 */
package com.obnevio.everscan.ui.transcription

import com.obnevio.R
import com.obnevio.everscan.ui.audio.RealTimeWaveView
import io.reactivex.functions.Consumer
import java.util.LinkedList

internal class WaveDataConsumer(private val fragment: TranscriptionRealTimeFragment) : Consumer<Long> {
    @Throws(Exception::class)
    override fun accept(tick: Long) {
        // poll returns null on an empty queue, so a tick with no pending volume draws nothing.
        var volume: Int? = fragment.volumeQueue.poll()
        if (volume != null) {
            // The wave view takes a list, so the single sample is wrapped in one.
            val d = LinkedList<Int>()
            val sample = volume.toInt()
            d.add(sample)
            val waveView =
                fragment.view!!.findViewById<RealTimeWaveView>(R.id.audio_wave_view)
            waveView.enqueueLines(d, 70L)
        }
    }
}
