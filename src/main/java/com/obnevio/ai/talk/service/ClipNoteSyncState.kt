/*
 * Pairs a guid with a success flag; @Keep stops code shrinking removing or renaming it.
 */
package com.obnevio.ai.talk.service

import androidx.annotation.Keep

@Keep
data class ClipNoteSyncState(val guid: String, val success: Boolean)
