/*
 * Gson request body listing category ids under "categoryIds".
 */
package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ChannelUpdateRequest(
    @SerializedName("categoryIds") val categoryIds: List<Int>
)
