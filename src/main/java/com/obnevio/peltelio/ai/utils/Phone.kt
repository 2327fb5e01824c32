/*
 * Pairs a Url set with a version number for the phone config.
 */
package com.obnevio.peltelio.ai.utils

import androidx.annotation.Keep

@Keep
data class Phone(
    val url: Url,
    val version: Int
)
