/*
 * Produces the stream of waveform samples for the fragment's audio by resolving the audio URI to a
 * file path, running the waveform decoder on that file and forwarding every decoded batch to the
 * emitter. The nested callback completes the stream on the last frame, so subscribers see a series
 * of batches followed by a single onComplete.
 */
package com.obnevio.everscan.ui.audio

import app.audio.waveform.WaveformDecoder
import com.evernote.Evernote
import com.evernote.util.FileUtil
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.File
import kotlin.jvm.internal.Ref

internal class WaveFileSubscriber(private val fragment: AudioPlayerFragment) : ObservableOnSubscribe<List<Double>> {
    class WaveDecodeCallback(
            private val emitter: ObservableEmitter<List<Double>>,
            private val startTime: Ref.LongRef) : WaveformDecoder.WaveformCallback {
        override fun onSamples(samples: List<Double>, lastFrame: Boolean) {
            emitter.onNext(samples)
            val logger = logging3.Timber
            if (logger.isLoggable(4, null)) {
                logger.log(4, null, null, "[SCAN_PEN] - decode part file time:${System.currentTimeMillis() - startTime.element}")
            }
            // The start time is reset after logging, so each logged time covers only the gap since
            // the previous batch rather than since decoding began.
            startTime.element = System.currentTimeMillis()
            if (lastFrame) emitter.onComplete()
        }
    }

    override fun subscribe(emitter: ObservableEmitter<List<Double>>) {
        val inputPath: String = FileUtil.getFilePath(Evernote.getAppContext(), fragment.getAudioUri())
        val file = File(inputPath)
        // If the file is missing, subscribers receive onError.
        if (!file.exists()) {
            emitter.onError(java.io.FileNotFoundException(inputPath))
            return
        }

        // A mutable holder lets the callback update the start time it shares with this method.
        val startTime = Ref.LongRef()
        startTime.element = System.currentTimeMillis()
        WaveformDecoder.decodeAudio(file, 30, 15, WaveDecodeCallback(emitter, startTime))
    }

}
