package com.obnevio.ai.rec.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.obnevio.library.bean.Material

/**
 * Body of updateAudioMaterialMetadata: the material whose metadata is written back, and the
 * language of its transcript ("" when unknown). The reply carries the stored copy under the same
 * materialMetadata key (see [UpdateMaterialMetadataResponse]).
 */
@Keep
data class UpdateMaterialMetadataRequest(
    @SerializedName("materialMetadata") val materialMetadata: Material,
    @SerializedName("from") val from: String,
)
