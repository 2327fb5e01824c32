/*
 * Status block that Gson reads from the keys msg and status.
 */
package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

data class ThirdPartyCommonResponse(
    @SerializedName("msg")
    val msg: String,
    @SerializedName("status")
    val status: Int
) {
    /**
     * True only for status 0, so a status of 11003 gives false.
     */
    val success: Boolean
        get() = status == ResponseStatus.SUCCESS.id
}
