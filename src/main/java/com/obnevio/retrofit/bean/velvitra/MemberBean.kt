package com.obnevio.retrofit.bean.velvitra

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One member of a shared space as the server lists it; MemberListBean.toCoSpacceMember turns it
 * into a VelviTraMember. The name and avatar come in profileInfo.
 */
class MemberBean : Serializable {
    @SerializedName("userId")
    var userId: String? = null

    @SerializedName("spaceId")
    var spaceId: String? = null

    @SerializedName("profileInfo")
    var profileInfo: ProfileInfo? = null

    @SerializedName("role")
    var role: Int? = null

    @SerializedName("joinTime")
    var joinTime: Long? = null

    @SerializedName("isActive")
    var isActive: Boolean? = null

    class ProfileInfo : Serializable {
        @SerializedName("iconUrl")
        var iconUrl: String? = null

        @SerializedName("nickName")
        var nickName: String? = null
    }
}
