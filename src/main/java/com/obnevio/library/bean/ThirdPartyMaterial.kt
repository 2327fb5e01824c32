/*
 * One third-party material as Gson reads it, with each field bound to a fixed JSON key. @Keep
 * stops code shrinking from removing the class. The image is attached separately after parsing,
 * and the paid check is derived from purchaseType.
 */
package com.obnevio.library.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import kotlin.jvm.Transient

@Keep
data class ThirdPartyMaterial(
    @SerializedName("materialType")
    val materialType: ThirdPartyMaterialType?,
    @SerializedName("id")
    val id: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("description")
    var description: String,
    @SerializedName("assetFormat")
    val assetFormat: String,
    @SerializedName("purchaseType")
    var purchaseType: ThirdPartyPurchaseType?,
    @SerializedName("userLimit")
    val userLimit: Int = 0,
    @SerializedName("productCode")
    val productCode: String,
    @SerializedName("status")
    val status: Int,
    @SerializedName("version")
    val version: String,
    @SerializedName("thumbnailUrl")
    val thumbnailUrl: String,
    @SerializedName("serviceLevel")
    val serviceLevel: Int,
    @SerializedName("content")
    val content: String,
    @SerializedName("materialSource")
    val materialSource: Int,
    @SerializedName("price")
    val price: Int,
) {
    /**
     * Marked transient, so Gson and Java serialization skip it, and it stays null after parsing
     * until other code assigns it.
     */
    @Transient
    var materialImage: ThirdPartyMaterialImage? = null
    /**
     * Recomputed on each read, so it follows later changes to purchaseType; a null or non-PAID
     * value gives false.
     */
    val needPay: Boolean
        get() = purchaseType == ThirdPartyPurchaseType.PAID
}
