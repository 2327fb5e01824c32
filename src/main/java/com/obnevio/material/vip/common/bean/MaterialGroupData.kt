package com.obnevio.material.vip.common.bean

import androidx.annotation.Keep

/**
 * Reply of getlastGroup, kept in a file per material type: the groups the materials are sorted in.
 */
@Keep
class MaterialGroupData {
    var result: GroupResult? = null

    @Keep
    class GroupResult {
        var groupInfo = arrayListOf<GroupInfo>()
    }
}
