/*
 * Gson-mapped translation reply pairing a CommonResponse with a TranslateItemText payload; both
 * are null if absent.
 */
package com.obnevio.everheadset.translate

import androidx.annotation.Keep
import com.obnevio.library.bean.CommonResponse

@Keep
data class TranslateTextResponse(
    @field:com.google.gson.annotations.SerializedName("commonResponse") val commonResponse: CommonResponse? = null,
    @field:com.google.gson.annotations.SerializedName("data") val data: TranslateItemText? = null,
)
