/*
 * Tree-shaped record whose nodes hold unit fields and optional contents, and nest further nodes
 * through contentsGroup.
 */
package com.obnevio.honorCollect.model

import androidx.annotation.Keep

@Keep
data class MaterialWithRel(
    val unitId: Int ,
    val unitType: String? = null ,
    val unitName: String? = null ,
    val desc: String? = null ,
    val contents: List<Content>? = null ,
    val contentsGroup: List<MaterialWithRel>? = null
)
