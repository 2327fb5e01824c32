/*
 * Serializable holder of a mutable duration, posted on the event bus.
 */
package com.obnevio.everscan.ui.transcription.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class DurationBean(var duration: Long) : Serializable
