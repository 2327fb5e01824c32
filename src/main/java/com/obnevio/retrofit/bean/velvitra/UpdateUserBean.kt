package com.obnevio.retrofit.bean.velvitra

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The user who last changed a shared space, as SpaceProto.updateUser carries it.
 */
class UpdateUserBean : Serializable {
    @SerializedName("nickName")
    var nickName: String? = null
}
