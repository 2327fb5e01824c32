// Stand-in for the sherpa-onnx model catalogue (com.k2fsa.sherpa.onnx.OfflineModels): the offline models the app can
// download, one per id that getOfflineModelConfigForModel knows (0..7). Sizes are not known here and stay empty.
package com.k2fsa.sherpa.onnx

object OfflineModels {

    val models: List<ModelInfo> = listOf(
        ModelInfo(0, "Paraformer", "Paraformer (int8)", "Paraformer model", "", "zh", "paraformer"),
        ModelInfo(1, "Whisper tiny", "Whisper tiny (int8)", "Whisper tiny, Chinese transcription", "", "zh", "whisper-tiny"),
        ModelInfo(2, "Whisper base", "Whisper base (int8)", "Whisper base, Chinese transcription", "", "zh", "whisper-base"),
        ModelInfo(3, "SenseVoice", "SenseVoice (int8)", "SenseVoice, language detected, with punctuation", "", "auto", "sense-voice-int8"),
        ModelInfo(4, "Paraformer 2", "Paraformer (int8), second set", "Paraformer model", "", "zh", "paraformer-2"),
        ModelInfo(5, "Moonshine", "Moonshine (int8)", "Moonshine model", "", "en", "moonshine"),
        ModelInfo(6, "Whisper small.en", "Whisper small.en (int8)", "Whisper small, English transcription", "", "en", "whisper-small-en"),
        ModelInfo(7, "SenseVoice", "SenseVoice", "SenseVoice, language detected, with punctuation", "", "auto", "sense-voice")
    )

    /** The model offered first. */
    val DEFAULT_MODEL: ModelInfo = models[0]

    fun getModelById(id: Int): ModelInfo =
        models.firstOrNull { it.id == id } ?: throw IllegalArgumentException("Unknown model ID: $id")
}
