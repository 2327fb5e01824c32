/*
 * Pairs a scene type code with its display name.
 */
package com.obnevio.record.model

import androidx.annotation.Keep

@Keep
data class SceneTypeInfo(val typeCode: String, val typeName: String) {
    /**
     * True when typeCode is empty, which marks the all-types entry.
     */
    fun isAllType() = typeCode.isEmpty()
}
