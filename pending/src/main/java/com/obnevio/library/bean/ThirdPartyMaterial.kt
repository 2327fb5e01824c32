package com.obnevio.library.bean

import androidx.annotation.Keep
import se.a_2
import kotlin.jvm.Transient

/**
 * Kept from shrinking; only description and purchaseType can change after construction.
 */
@Keep
data class ThirdPartyMaterial(
    @a_2("materialType")
    val materialType: ThirdPartyMaterialType?,
    @a_2("id")
    val id: String,
    @a_2("title")
    val title: String,
    @a_2("description")
    var description: String,
    @a_2("assetFormat")
    val assetFormat: String,
    @a_2("purchaseType")
    var purchaseType: ThirdPartyPurchaseType?,
    @a_2("userLimit")
    val userLimit: Int = 0,
    @a_2("productCode")
    val productCode: String,
    @a_2("status")
    val status: Int,
    @a_2("version")
    val version: String,
    @a_2("thumbnailUrl")
    val thumbnailUrl: String,
    @a_2("serviceLevel")
    val serviceLevel: Int,
    @a_2("content")
    val content: String,
    @a_2("materialSource")
    val materialSource: Int,
    @a_2("price")
    val price: Int,
) {
    /**
     * Transient, so field serialization skips it; starts null.
     */
    @Transient
    var materialImage: ThirdPartyMaterialImage? = null
    /**
     * A null purchaseType counts as free; price is never consulted.
     */
    val needPay: Boolean
        get() = purchaseType == ThirdPartyPurchaseType.PAID
}
