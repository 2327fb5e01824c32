/*
 * Reduces the product-detail reply to one nullable result for the wrapped callback. It passes the
 * product when code equals "SUCCESS" and a product is present, and otherwise null, the same value
 * GetProductVoErrorCallback passes on thrown errors.
 */
package com.obnevio.paymentNewV2

import com.obnevio.paymentNewV2.api.GetActiveProductVoReply
import com.obnevio.paymentNewV2.api.ProductWrapVo
import logging3.Timber as AppLogger

/**
 * 获取产品详情回调
 */
internal class GetProductVoCallback(
    private val callback: (ProductWrapVo?) -> Unit
) : (GetActiveProductVoReply) -> Unit {
    override fun invoke(reply: GetActiveProductVoReply) {
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "RenewalActivity: getProductVo API success: code=${reply.code}")
        }
        // A "SUCCESS" code with a null product still yields null, so callers cannot tell these
        // cases apart.
        if (reply.code == "SUCCESS" && reply.product != null) {
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "RenewalActivity: Product details retrieved: valueUnit=${reply.product.productAttributes.valueUnit}")
            }
            callback.invoke(reply.product)
        } else {
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "RenewalActivity: getProductVo API failed: ${reply.message}")
            }
            callback.invoke(null)
        }
    }
}
