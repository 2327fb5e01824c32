/*
 * Audio bytes tagged with a business type; equality compares the array by reference.
 */
package com.obnevio.everscan.ui.transcription.bean

import androidx.annotation.Keep

@Keep
data class AudioData(
    val bizType: Int,
    val byteArray: ByteArray
)
