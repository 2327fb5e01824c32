/*
 * Converts decoded amplitudes into pixel bar heights using the fragment's wave view.
 */
package com.obnevio.everscan.ui.audio

internal class WaveLinesMapper(
  private val audioPlayerFragment: AudioPlayerFragment
) : (List<Double>) -> List<Float> {

  override fun invoke(amplitudes: List<Double>): List<Float> {
    return audioPlayerFragment.getWaveView().toWaveLines(amplitudes)
  }

}
