/*
 * Holds version, source package, start time and two material lists. Only startTime has no default,
 * so every construction must supply it, and resPromptSupport defaults to false.
 */
package com.obnevio.honorCollect.model

import androidx.annotation.Keep

@Keep
data class HCEntity constructor(

        val version: String? = null,

        /**
         * 来源包名
         */
        val fromPackage: String? = null,

        /**
         * 开始时间
         */
        val startTime: Long,

        /**
         * 带关联关系的素材
         */
        val materialsWithRel: List<MaterialWithRel>? = null,

        /**
         * 素材
         */
        val materials: List<Material>? = null,

        val resPromptSupport: Boolean = false
)
