/*
 * Holds the offline sync state and its file name, stored as JSON.
 */
package com.obnevio.ralverix.offlinesync

import androidx.annotation.Keep

@Keep
data class OfflineCacheInfo(
    var fileName: String = "",
    var state: String = "NONE"
)
