/*
 * Logs the message of a failed purchase status update at priority 6; a null throwable logs the
 * text null.
 */
package com.obnevio.peltelio.views

import logging3.Timber as Logger

object PurchaseErrorLogger : Function1<Throwable?, Unit> {
    override fun invoke(throwable: Throwable?) {
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null,
                    "CloudFontClassifyFragment_update purchaseStatus fail msg:${throwable?.message}")
        }
    }
}
