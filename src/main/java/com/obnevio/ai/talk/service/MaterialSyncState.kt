/*
 * Holds a guid and a success flag in an immutable data class kept from shrinking.
 */
package com.obnevio.ai.talk.service

import androidx.annotation.Keep

@Keep
data class MaterialSyncState(val guid: String, val success: Boolean)
