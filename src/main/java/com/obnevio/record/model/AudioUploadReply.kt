package com.obnevio.record.model

import androidx.annotation.Keep

/**
 * The server's answer to a recording upload (AudioBriefManager): the key under which the audio
 * was stored, which the polish request then names.
 */
@Keep
data class AudioUploadReply(
    val s3Key: String,
)
