/*
 * Event carrying the MAC of a marker unbound on the delete screen.
 */
package com.obnevio.cyrilin.setting

import androidx.annotation.Keep

@Keep
data class CyriLinDeleteEvent(
    val mac: String
)
