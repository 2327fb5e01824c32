// Stand-in for sherpa-onnx's offline speech recogniser (com.k2fsa.sherpa.onnx.OfflineRecognizer, FeatureConfig,
// OfflineRecognizerConfig, getFeatureConfig). No recognition model is shipped with this build, so a decoded stream
// answers with no text.
package com.k2fsa.sherpa.onnx

data class FeatureConfig(val sampleRate: Int, val featureDim: Int)

fun getFeatureConfig(sampleRate: Int, featureDim: Int): FeatureConfig = FeatureConfig(sampleRate, featureDim)

data class OfflineRecognizerConfig(
    val featConfig: FeatureConfig,
    val modelConfig: OfflineModelConfig
)

/** The text recognised in a stream. */
class OfflineRecognizerResult(val text: String)

/** Audio handed to the recogniser: samples at a sample rate. */
class OfflineStream {
    private var samples = FloatArray(0)

    fun acceptWaveform(samples: FloatArray, sampleRate: Int) {
        this.samples += samples
    }

    fun release() {
        samples = FloatArray(0)
    }
}

class OfflineRecognizer(config: OfflineRecognizerConfig) {

    fun createStream(): OfflineStream = OfflineStream()

    /** Without a shipped model there is nothing to run over the stream. */
    fun decode(stream: OfflineStream) = Unit

    /** No model is shipped: the result has no text. */
    fun getResult(stream: OfflineStream): OfflineRecognizerResult = OfflineRecognizerResult("")

    /** No model is loaded, so there is nothing to free. */
    fun release() = Unit
}
