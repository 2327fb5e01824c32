package com.obnevio.everscan.ui.transcription.bean

import androidx.annotation.Keep
import java.io.Serializable

/**
 * 录制的翻译的时长
 */
@Keep
data class TranslateDurationBean(var startTime: Long, var duration: Long) : Serializable
