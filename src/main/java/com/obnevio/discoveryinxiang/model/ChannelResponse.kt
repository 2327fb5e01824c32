/*
 * Gson shape of a channel feed page: pagination data, the note items and the common status to
 * check with getSuccess.
 */
package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ChannelResponse(
    @SerializedName("pagination") val pagination: NotePagination,
    @SerializedName("blogNote") val blogNote: List<NoteFeedsItem>,
    @SerializedName("commonResponse") val commonResponse: ChannelCommonResponse
)
