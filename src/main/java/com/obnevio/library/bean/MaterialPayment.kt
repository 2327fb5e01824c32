/*
 * Gson payload that names a material by guid together with its source and type codes.
 */
package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

data class MaterialPayment(
    @SerializedName("material_source")
    val material_source: Int,
    @SerializedName("material_type")
    val material_type: Int,
    @SerializedName("guid")
    val guid: String
)
