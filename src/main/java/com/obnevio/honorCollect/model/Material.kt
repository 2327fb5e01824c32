/*
 * Immutable record of one item, keyed by id and unitId, with an optional mime type, uri and text.
 */
package com.obnevio.honorCollect.model

import androidx.annotation.Keep

@Keep
data class Material(
    val id: Int,
    val mimeType: String? = null,
    val unitType: String? = null,
    val unitId: Int,
    val desc: String? = null,
    val uri: String? = null,
    val textContent: String? = null,
)
