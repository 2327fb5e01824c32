/*
 * Immutable sync-completion record for one item; cmdSent defaults to false.
 */
package com.obnevio.everscan.bean

import androidx.annotation.Keep

@Keep
data class ItemSyncCompleteBean (
    val id: String,
    val type: Int,
    val delete: Boolean,
    val cmdSent: Boolean = false
)
