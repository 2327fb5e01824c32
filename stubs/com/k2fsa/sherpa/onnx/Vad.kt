// Stand-in for sherpa-onnx's voice activity detector (com.k2fsa.sherpa.onnx.Vad, VadModelConfig, getVadModelConfig).
// No VAD model is shipped with this build: the audio taken is held and handed out as one speech segment when flushed.
package com.k2fsa.sherpa.onnx

/** A VAD model: its file name and where the file is. */
data class VadModelConfig(val name: String, val modelPath: String?)

/** The VAD model of the given type (0: the silero model), or null for a type that is not known. */
fun getVadModelConfig(type: Int, modelPath: String?): VadModelConfig? =
    if (type == 0) VadModelConfig("silero_vad.onnx", modelPath) else null

/** A stretch of speech: its samples. */
class SpeechSegment(val samples: FloatArray)

class Vad(val config: VadModelConfig) {
    private var pending = FloatArray(0)
    private val segments = ArrayDeque<SpeechSegment>()

    fun acceptWaveform(samples: FloatArray) {
        pending += samples
    }

    /** Ends the current stretch: the samples held so far become one segment. */
    fun flush() {
        if (pending.isNotEmpty()) {
            segments.addLast(SpeechSegment(pending))
            pending = FloatArray(0)
        }
    }

    fun empty(): Boolean = segments.isEmpty()

    fun front(): SpeechSegment = segments.first()

    fun pop() {
        segments.removeFirst()
    }

    /** Drops the samples and segments still held. */
    fun release() {
        pending = FloatArray(0)
        segments.clear()
    }
}
