/*
 * Carries a Gson-parsed reply listing note modules, alongside its common status and the
 * refreshIdentify string.
 */
package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class NoteModelListResponse(
    @SerializedName("commonResponse") val commonResponse: CommonResponse,
    @SerializedName("refreshIdentify") val refreshIdentify: String,
    @SerializedName("modules") val modules: ArrayList<NoteModelInfo>
)
