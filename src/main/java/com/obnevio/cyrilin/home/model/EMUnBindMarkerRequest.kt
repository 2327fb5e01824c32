/*
 * Carries only the mac of the marker to unbind.
 */
package com.obnevio.cyrilin.home.model

import androidx.annotation.Keep

@Keep
data class EMUnBindMarkerRequest(
    val mac: String
)
