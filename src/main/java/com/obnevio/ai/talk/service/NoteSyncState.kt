/*
 * Couples a guid with a success flag; data class gives value-based equality and copy.
 */
package com.obnevio.ai.talk.service

import androidx.annotation.Keep

@Keep
data class NoteSyncState(val guid: String, val success: Boolean)
