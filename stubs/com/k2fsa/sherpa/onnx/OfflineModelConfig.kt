// Stand-in for sherpa-onnx's offline model settings (com.k2fsa.sherpa.onnx.OfflineModelConfig and the per-engine
// configs): which model files a recogniser would load.
package com.k2fsa.sherpa.onnx

data class OfflineParaformerModelConfig(val model: String = "")

data class OfflineWhisperModelConfig(
    val encoder: String = "",
    val decoder: String = "",
    val language: String = "",
    val task: String = ""
)

data class OfflineSenseVoiceModelConfig(
    val model: String = "",
    val language: String = "",
    val useInverseTextNormalization: Boolean = false
)

data class OfflineMoonshineModelConfig(
    val preprocessor: String = "",
    val encoder: String = "",
    val uncachedDecoder: String = "",
    val cachedDecoder: String = ""
)

data class OfflineModelConfig(
    val paraformer: OfflineParaformerModelConfig = OfflineParaformerModelConfig(),
    val whisper: OfflineWhisperModelConfig = OfflineWhisperModelConfig(),
    val senseVoice: OfflineSenseVoiceModelConfig = OfflineSenseVoiceModelConfig(),
    val moonshine: OfflineMoonshineModelConfig = OfflineMoonshineModelConfig(),
    val tokens: String = "",
    val modelType: String = ""
)
