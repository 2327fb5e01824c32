package com.obnevio.material.vip.common.bean

import androidx.annotation.Keep

/**
 * Reply of getlastMaterial: the newest list of one material type, or null when there is none.
 */
@Keep
class PublishMaterialResponseEntity {
    var result: PublishMaterialData? = null
}
