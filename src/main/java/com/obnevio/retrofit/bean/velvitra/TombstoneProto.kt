package com.obnevio.retrofit.bean.velvitra

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A deletion in a shared space: type says what guid names (1 space, 2 notebook, 3 note,
 * 4 member), spaceId the space it happened in.
 */
class TombstoneProto : Serializable {
    @SerializedName("type")
    var type: Int? = null

    @SerializedName("guid")
    var guid: String? = null

    @SerializedName("spaceId")
    var spaceId: String? = null
}
