/*
 * Maps one page of hub module notes; each @field:SerializedName puts the JSON key on the backing
 * field, which is where Gson reads and writes.
 */
package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep
import java.util.ArrayList
import com.google.gson.annotations.SerializedName

@Keep
data class HubModuleResponse(
    @field:SerializedName("commonResponse")
    val commonResponse: CommonResponse,
    @field:SerializedName("pagination")
    val pagination: NotePagination,
    @field:SerializedName("notes")
    val notes: ArrayList<NoteFeedsItem>
)
