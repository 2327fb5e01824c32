package com.obnevio.library.bean

/**
 * 第三方素材关联商品信息实体类
 * @property code String
 * @property message String
 * @property product ThirdPartyMaterialProductInfo
 */
data class ThirdPartyMaterialProductResponse(
    val code: String,
    val message: String,
    val product: ThirdPartyMaterialProductInfo
)
