package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep

import se.a_2

/**
 * Keep stops shrinking from removing or renaming this class and its fields.
 */
@Keep
data class NoteModelListResponse(
    @a_2("commonResponse") val commonResponse: CommonResponse,
    @a_2("refreshIdentify") val refreshIdentify: String,
    @a_2("modules") val modules: ArrayList<NoteModelInfo>
)
