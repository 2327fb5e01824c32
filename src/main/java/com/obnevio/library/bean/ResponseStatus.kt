/*
 * Server status codes: Gson maps a status value such as 11003 to INVALID_PARAM through
 * SerializedName, while id gives the number that ThirdPartyCommonResponse.success compares
 * against.
 */
package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

/**
 * Each SerializedName string must equal its id as decimal text.
 */
enum class ResponseStatus(val id: Int) {
    @SerializedName(value = "0")
    SUCCESS(0),

    @SerializedName(value = "11003")
    INVALID_PARAM(11003),

    @SerializedName(value = "11004")
    PERMISSION_DENIED(11004),

    @SerializedName(value = "11005")
    NO_USER(11005),

    @SerializedName(value = "11009")
    INTERNAL(11009),

    @SerializedName(value = "16429")
    SERVER_BUSY(16429),

    @SerializedName(value = "11021")
    DOING(11021),
}
