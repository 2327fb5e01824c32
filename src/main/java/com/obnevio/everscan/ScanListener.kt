/*
 * Callback contract for a scan session: errors, warnings, streamed frames, the final result,
 * completion, transfer progress and image regions each arrive through their own method.
 */
package com.obnevio.everscan

interface ScanListener {
    fun onError(code: Int, errorMessage: String)
    fun onWarning(code: Int, errorMessage: String)
    fun onFrame(type: NotificationType, encoding: Int, frameRate: Int, frameData: ByteArray)
    fun onResult(
        finishCode: Int,
        finishBuffer: String,
        sourceType: String
    )

    fun onFinished()
    fun onProgress(transferredFileSize: Long, totalFileSize: Long)
    fun onImageData(left: Int, top: Int, right: Int, bottom: Int, imageBytes: ByteArray)
}
