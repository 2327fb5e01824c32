/*
 * Groups a paywall's resource ids with its tracking category and offer code; extraRes may be null.
 */
package com.obnevio.peltelio.voice

import androidx.annotation.Keep

@Keep
data class RecordingNotePaywallUiModel(
    val iconRes: Int,
    val titleRes: Int,
    val descRes: Int,
    val unlockRes: Int,
    val extraRes: Int?,
    val category: String,
    val offerCode: String,
)
