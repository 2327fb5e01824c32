package com.obnevio.library.bean

/**
 * 素材关联的商品信息实体类
 * @property productId Int
 * @property productName String
 * @property price Int
 * @property currency String
 * @property discountPrice Int
 * @property productAttributes ProductAttributes
 * @property introPrice Int
 * @property desc String
 * @property picUrls String
 * @property productCode String
 * @property productType String
 * @property sourceId String
 * @property status String
 * @property createdTime String
 * @property modifiedTime String
 */
data class ThirdPartyMaterialProductInfo(
    val createdTime: String,
    val currency: String,
    val desc: String,
    val discountPrice: Int,
    val introPrice: Int,
    val modifiedTime: String,
    val picUrls: String,
    val price: Int,
    val productAttributes: ProductAttributes,
    val productCode: String,
    val productId: Int,
    val productName: String,
    val productType: String,
    val sourceId: String,
    val status: String
)
