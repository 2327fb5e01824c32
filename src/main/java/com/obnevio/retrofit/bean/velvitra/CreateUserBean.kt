package com.obnevio.retrofit.bean.velvitra

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The user who created a shared space, as SpaceProto.createUser carries it.
 */
class CreateUserBean : Serializable {
    @SerializedName("nickName")
    var nickName: String? = null
}
