/*
 * Maps decoded double sample batches to wave-view integers by delegating to the fragment's wave
 * view.
 */
package com.obnevio.everscan.ui.audio

import io.reactivex.functions.Function

internal class WaveListMapper(private val fragment: AudioPlayerFragment) : Function<List<Double>, List<Int>> {
    override fun apply(t: List<Double>): List<Int> {
        return fragment.getWaveView().toWaveList(t)
    }

}
