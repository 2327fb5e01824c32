/*
 * Builds the speech recognizer model configuration for a ModelInfo by its numeric id, choosing the
 * model family and the file names inside the model directory. Each branch resolves its files
 * through a local helper that joins either a caller-supplied base path or the model's own
 * directory with the file name. Ids outside 0 to 7 are rejected with an exception.
 */
@file:JvmName("ModelInfoKt")

package com.k2fsa.sherpa.onnx

/**
 * Get the OfflineModelConfig for a specific model
 *
 * @param model The ModelInfo for which to get configuration
 * @param basePath Optional base path for model files (defaults to model.modelDir)
 * @return OfflineModelConfig configured for the specified model
 */
fun getOfflineModelConfigForModel(model: ModelInfo, basePath: String? = null): OfflineModelConfig {
    // Helper function to resolve file paths
    fun getModelPath(fileName: String): String {
        // For example, basePath "/data/m" and "tokens.txt" give "/data/m/tokens.txt"; with
        // basePath null and modelDir "sv" the result is "sv/tokens.txt". A trailing slash on
        // either prefix is kept, so it doubles.
        return if (basePath != null) {
            "$basePath/$fileName"  // Use provided base path
        } else {
            "${model.modelDir}/$fileName"  // Use model's default directory
        }
    }

    return when (model.id) {
        // Ids 0 and 4 produce identical paraformer configs, so the two entries differ only in the
        // directory their files are read from.
        0 -> OfflineModelConfig(
            paraformer = OfflineParaformerModelConfig(
                model = getModelPath("model.int8.onnx")
            ),
            tokens = getModelPath("tokens.txt"),
            modelType = "paraformer"
        )
        // Whisper ids 1 and 2 fix the language to Chinese and differ only in the tiny versus base
        // file name prefixes.
        1 -> OfflineModelConfig(
            whisper = OfflineWhisperModelConfig(
                encoder = getModelPath("tiny-encoder.int8.onnx"),
                decoder = getModelPath("tiny-decoder.int8.onnx"),
                language = "zh",
                task = "transcribe"
            ),
            tokens = getModelPath("tiny-tokens.txt"),
            modelType = "whisper"
        )
        2 -> OfflineModelConfig(
            whisper = OfflineWhisperModelConfig(
                encoder = getModelPath("base-encoder.int8.onnx"),
                decoder = getModelPath("base-decoder.int8.onnx"),
                language = "zh",
                task = "transcribe"
            ),
            tokens = getModelPath("base-tokens.txt"),
            modelType = "whisper"
        )
        // SenseVoice entries set no modelType, leaving the constructor's default.
        3 -> OfflineModelConfig(
            senseVoice = OfflineSenseVoiceModelConfig(
                model = getModelPath("model.int8.onnx"),
                language = "auto",       // 自动识别语言
                useInverseTextNormalization = true  // 开启标点符号、文本规范化
            ),
            tokens = getModelPath("tokens.txt")
        )
        4 -> OfflineModelConfig(
            paraformer = OfflineParaformerModelConfig(
                model = getModelPath("model.int8.onnx")
            ),
            tokens = getModelPath("tokens.txt"),
            modelType = "paraformer"
        )
        // Moonshine needs four separate network files: a preprocessor, an encoder and two
        // decoders, one without and one with a cache.
        5 -> OfflineModelConfig(
            moonshine = OfflineMoonshineModelConfig(
                preprocessor = getModelPath("preprocess.onnx"),
                encoder = getModelPath("encode.int8.onnx"),
                uncachedDecoder = getModelPath("uncached_decode.int8.onnx"),
                cachedDecoder = getModelPath("cached_decode.int8.onnx")
            ),
            tokens = getModelPath("tokens.txt"),
            modelType = "moonshine"
        )
        6 -> OfflineModelConfig(
            whisper = OfflineWhisperModelConfig(
                encoder = getModelPath("small.en-encoder.int8.onnx"),
                decoder = getModelPath("small.en-decoder.int8.onnx"),
                language = "en",
                task = "transcribe"
            ),
            tokens = getModelPath("small.en-tokens.txt"),
            modelType = "whisper"
        )
        // Reads model.onnx rather than the int8 file used by id 3.
        7 -> OfflineModelConfig(
            senseVoice = OfflineSenseVoiceModelConfig(
                model = getModelPath("model.onnx"),
                language = "auto",       // 自动识别语言
                useInverseTextNormalization = true  // 开启标点符号、文本规范化
            ),
            tokens = getModelPath("tokens.txt")
        )
        else -> throw IllegalArgumentException("Unknown model ID: ${model.id}")
    }
}
