/*
 * Defines the event that reports whether a delivered scan result was handled.
 */
package com.obnevio.cyrilin.camera.event

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class ResultHandleEvent(
    val handleSuccess: Boolean
) : Serializable
