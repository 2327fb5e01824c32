package com.k2fsa.sherpa.onnx

/**
 * Information about a Sherpa ONNX model
 */
data class ModelInfo(
    val id: Int,
    val name: String,           // Short name for quick display
    val displayName: String,    // Full display name
    val description: String,    // Detailed description
    val size: String,           // Model size
    val languages: String,      // Supported languages
    val modelDir: String        // Directory name of the model files
)
