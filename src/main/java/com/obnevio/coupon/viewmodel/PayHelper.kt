package com.obnevio.coupon.viewmodel

/**
 * The cashier's SKU codes are the product codes the coupon service knows (the recommend query of
 * the cashier sends the selected SKU as productCode), so the product id of a SKU is its code.
 */
object PayHelper {
    /** The product id of [skuCode], or null when no SKU is selected. */
    @JvmStatic
    fun getProductIdBySku(skuCode: String?): String? = skuCode?.trim()?.takeIf { it.isNotEmpty() }
}
