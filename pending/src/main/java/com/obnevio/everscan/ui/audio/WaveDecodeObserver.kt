/*
 * Feeds each batch of decoded waveform samples from the stream into the fragment's wave view and
 * marks the fragment ready. Completion sets the fragment's attaching flag, and errors are only
 * logged, so the ready flag stays false if no batch ever arrived.
 */
package com.obnevio.everscan.ui.audio

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class WaveDecodeObserver(private val fragment: AudioPlayerFragment) : Observer<List<Int>> {

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: List<Int>) {
        val logger = logging3.Timber
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "[SCAN_PEN] - part decode size:${t.size}!")
        }
        // Because this is set on the first batch, PlayClickListener starts playback at once
        // instead of after its delayed start.
        fragment.isReady = true
        fragment.getWaveView().appendSamples(t, fragment.getDuration(), 30)
    }

    override fun onError(e: Throwable) {
        val logger = logging3.Timber
        if (logger.isLoggable(6, null)) {
            logger.log(6, null, null, "[SCAN_PEN] - get wave error:${e.message}")
        }
    }

    override fun onComplete() {
        val logger = logging3.Timber
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "[SCAN_PEN] - part decode complete!")
        }
        fragment.attaching = true
    }
}
