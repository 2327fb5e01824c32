/*
 * Gson maps the JSON field expireTime into the Long property code of this kept class.
 */
package com.obnevio.freetrail.net

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class Data(
        @SerializedName("expireTime")
        val code: Long
)
