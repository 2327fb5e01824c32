/*
 * Forwards each decoded amplitude chunk to the emitter and logs how long it took since the shared
 * startTime, then resets startTime for the next chunk. The emitter is completed after the chunk
 * flagged as last.
 */
package com.obnevio.everscan.ui.audio

import decoder.AmplitudeDecoder
import kotlin.jvm.internal.Ref
import logging3.Timber as AppLogger
import reactive.ReactiveEmitter

class DecodeListener(
  private val emitter: ReactiveEmitter<List<Double>>,
  private val startTime: Ref.LongRef
) : AmplitudeDecoder.AmplitudeCallback {
  override fun onPartDecoded(amplitude: MutableList<Double>, end: Boolean) {
    emitter.onNext(amplitude)
    if (AppLogger.isLoggable(4, null)) {
      AppLogger.log(4, null, null, "[SCAN_PEN] - decode part file time:${System.currentTimeMillis() - startTime.element}")
    }
    startTime.element = System.currentTimeMillis()
    if (end) {
      emitter.onComplete()
    }
  }
}
