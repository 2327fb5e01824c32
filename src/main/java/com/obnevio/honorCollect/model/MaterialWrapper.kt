/*
 * Flat record of one item plus its unit name and time offset; every field has a default, so it can
 * be built with no arguments.
 */
package com.obnevio.honorCollect.model

import androidx.annotation.Keep

@Keep
data class MaterialWrapper(
    val id: Int = 0,
    val mimeType: String? = null,
    val unitType: String? = null,
    val unitId: Int = 0,
    val desc: String? = null,
    val uri: String? = null,
    val textContent: String? = null,
    val unitName: String? = null,
    val timeOffset: Long = 0,
    var errorCode: Int? = 0
)
