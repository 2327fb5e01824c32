/*
 * Holds one audio file's size, time and name as a value.
 */
package com.obnevio.everreccard.protocol

import androidx.annotation.Keep

@Keep
data class AudioFileInfo(
    val size: Long,    // 文件大小
    val time: Long,    // 文件时间
    val name: String   // 文件名
)
