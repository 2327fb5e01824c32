package com.obnevio.material.vip.common.bean

/**
 * A paid or free material (cloud font, share watermark, share theme, home background) as the
 * material service lists it and the material_table keeps it. content is the material's own JSON;
 * entity is that JSON parsed into the type's bean. userLimitMap maps a limit type to its limit.
 * isDownloading and downloadProgress (0 to 1) follow a running download of the material's file.
 */
class MaterialVip<T> {
    var id: Int = 0
    var title: String? = null
    var materialType: Int = 0
    var assetFormat: String? = null
    var price: Int = 0
    var description: String? = null
    var thumbnailUrl: String? = null
    var usingLimit: Int = 0
    var content: String? = null
    var materialSource: Int = 0
    var version: String? = null
    var productCode: String? = null
    var status: Int = 0
    var purchaseType: Int = 0
    var serviceLevel: Int = 0
    var extra: String? = null
    var publishId: Int = 0
    var materialCode: String? = null
    var userLimitMap: Map<Int, Int>? = null
    var hasPurchase: Boolean = false
    var entity: T? = null

    @Transient
    var isDownloading: Boolean = false

    @Transient
    var downloadProgress: Float = 0f
}
