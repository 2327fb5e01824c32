package com.obnevio.material.vip.common.bean

import androidx.annotation.Keep

/**
 * A published material list as the material service sends it: the list's version and its
 * materials.
 */
@Keep
class PublishMaterialData {
    var version: String? = null
    var material = arrayListOf<MaterialVip<Any>>()
}
