/*
 * Serializable group tree node with id, name, child groups and material ids; isALLType tests id ==
 * -99.
 */
package com.obnevio.material.vip.common.bean

import androidx.annotation.Keep

import java.io.Serializable

/**
 * 分组信息类
 */
@Keep
class GroupInfo : Serializable {
    var id: Int = 0
    var name: String = ""
    var childGroup = arrayListOf<GroupInfo>()
    var materialIds = arrayListOf<Int>()
    fun isALLType(): Boolean {
        return id == -99
    }
}
