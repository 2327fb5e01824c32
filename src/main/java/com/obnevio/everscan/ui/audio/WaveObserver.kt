/*
 * Feeds bar-height chunks from the decode stream into the fragment's wave view. Every chunk marks
 * the fragment ready. Completion flags decoding as finished, and errors are only logged.
 */
package com.obnevio.everscan.ui.audio

import io.reactivex.disposables.Disposable
import logging3.Timber as AppLogger
import io.reactivex.Observer as ReactiveObserver

internal class WaveObserver(
  private val audioPlayerFragment: AudioPlayerFragment
) : ReactiveObserver<List<Float>> {

  override fun onSubscribe(d: Disposable) {
  }

  override fun onError(e: Throwable) {
    if (AppLogger.isLoggable(6, null)) {
      AppLogger.log(6, null, null, "[SCAN_PEN] - get wave error:${e.message}")
    }
  }

  override fun onComplete() {
    if (AppLogger.isLoggable(4, null)) {
      AppLogger.log(4, null, null, "[SCAN_PEN] - part decode complete!")
    }

    audioPlayerFragment.setDecodeCompleted(true)
  }

  override fun onNext(t: List<Float>) {
    if (AppLogger.isLoggable(4, null)) {
      AppLogger.log(4, null, null, "[SCAN_PEN] - part decode size:${t.size}!")
    }
    audioPlayerFragment.isReady = true

    // 30 is the maxDuration cap: the first chunk spreads at most 30 seconds across its bars.
    audioPlayerFragment.getWaveView().appendWaveLines(t, audioPlayerFragment.getDuration(), 30)
  }
}
