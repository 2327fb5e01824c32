/*
 * Defines the event that carries the text of one decoded barcode.
 */
package com.obnevio.cyrilin.camera.event

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class ScanResultEvent(
    val result: String
) : Serializable
