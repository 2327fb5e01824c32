/*
 * Logs a thrown product-detail request error at debug level and passes null to the wrapped
 * callback, matching the null that a non-success reply produces.
 */
package com.obnevio.paymentNewV2

import com.obnevio.paymentNewV2.api.ProductWrapVo
import logging3.Timber as AppLogger

internal class GetProductVoErrorCallback(private val callback: (ProductWrapVo?) -> Unit) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "RenewalActivity: getProductVo API error: ${error.message}")
        }
        callback.invoke(null)
    }
}
