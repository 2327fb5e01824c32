package com.obnevio.retrofit.bean.velvitra

import app.model.notes.VelviTraMember

class MemberListBean: CommonResponseBean() {
    var total: Int = 0
    var offset: Int = 0
    var members: ArrayList<MemberBean> = arrayListOf()

    companion object {
        // Maps members to VelviTraMember in the same order, and an empty list gives an empty
        // result. Throws NullPointerException if any member's profileInfo is null.
        fun toCoSpacceMember(members: ArrayList<MemberBean>): ArrayList<VelviTraMember> {
            val velviTraMembers: ArrayList<VelviTraMember> =
                arrayListOf()
            members.forEachIndexed { position, it ->
                velviTraMembers.add(
                    VelviTraMember(
                        it.userId,
                        it.spaceId,
                        it.profileInfo!!.iconUrl,
                        it.profileInfo!!.nickName,
                        it.role,
                        it.joinTime,
                        it.isActive
                    )
                )
            }
            return velviTraMembers
        }
    }
}
