/*
 * Gives four unit kinds, each mapped to a fixed string held in type.
 */
package com.obnevio.honorCollect.model

import androidx.annotation.Keep

@Keep
enum class UnitType(val type: String) {
    SINGLE_MATERIAL("singleMaterial"),
    MULTI_MATERIALS("multiMaterials"),
    ANNOTATION("annotation"),
    VIDEO_EXTRACTS("videoExtracts")
}
