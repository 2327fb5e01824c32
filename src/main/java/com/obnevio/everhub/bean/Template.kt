package com.obnevio.everhub.bean

import androidx.annotation.Keep
import app.image.ServiceLevel
import purchase.PurchaseType

/**
 * @param templateId template id
 * @param title template title
 * @param state 模板状态，为"PRODUCTION"时模板有效
 * @param serviceLevel 服务等级
 * @param purchaseType 购买方式
 * @param price 价格
 * @param productCode 商品码
 */
@Keep
data class Template(
        val templateId: String,
        val title: String,
        val state: String,
        val serviceLevel: ServiceLevel,
        val purchaseType: PurchaseType,
        val price: Int = 0,
        val productCode: String,
        val isFree: Boolean
) {
    /**
     * Only the exact, case-sensitive state "PRODUCTION" counts as valid; any other value,
     * including empty, is invalid.
     */
    fun isTemplateValid():Boolean {
        return "PRODUCTION" == state
    }
}
