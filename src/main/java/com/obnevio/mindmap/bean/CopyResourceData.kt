/*
 * Identifies one copied resource by its hash, for lookup when pasting.
 */
package com.obnevio.mindmap.bean

import androidx.annotation.Keep

@Keep
data class CopyResourceData(
    val hash: String,
)
