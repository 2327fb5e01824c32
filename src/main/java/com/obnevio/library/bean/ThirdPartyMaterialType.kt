/*
 * Lists the material kinds, with Gson mapping each constant to and from its quoted number, which
 * matches its id.
 */
package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

/**
 * 第三方素材的种类
 *
 * @property id Int
 */
enum class ThirdPartyMaterialType(val id: Int) {
    @SerializedName("0") NOT_SUPPORT_MATERIAL_TYPE(0),
    @SerializedName("1") IMAGE_TYPE(1),
    @SerializedName("6") IMAGE_TYPE_6(6),
}
