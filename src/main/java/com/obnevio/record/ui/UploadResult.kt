package com.obnevio.record.ui

import com.obnevio.record.model.AudioUploadReply

/**
 * The outcome of AudioBriefManager.upload: the server's reply, or the message to show.
 */
sealed class UploadResult {
    data class Success(val response: AudioUploadReply) : UploadResult()
    data class Failure(val message: String) : UploadResult()
}
