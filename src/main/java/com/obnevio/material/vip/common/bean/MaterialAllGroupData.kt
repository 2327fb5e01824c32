package com.obnevio.material.vip.common.bean

import androidx.annotation.Keep

/**
 * Reply of getMaterialList, kept in a file per material type: the ids of all its materials, which
 * make up the "all" group.
 */
@Keep
class MaterialAllGroupData {
    var materialIds = arrayListOf<Int>()
}
