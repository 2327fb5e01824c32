/*
 * Marks the fragment's pending font as purchased when the given list holds an item with the same
 * material code, then redraws the list. An empty list does nothing, and any error is logged
 * instead of thrown.
 */
package com.obnevio.peltelio.views

import com.obnevio.material.vip.common.bean.MaterialVip
import logging3.Timber as Logger

class PurchaseStatusUpdater(
        private val fragment: CloudFontClassifyFragment
) :
        Function1<List<MaterialVip<Any>>, Unit> {
    override fun invoke(param: List<MaterialVip<Any>>) {
        if (param.isEmpty()) {
            return
        }
        try {
            param.forEach { vip ->
                fragment.materialVip?.apply {
                    if (materialCode == vip.materialCode) {
                        hasPurchase = true
                        fragment.adapter?.notifyDataSetChanged()
                        // Clearing the pending font makes later entries skip the apply block, so
                        // only the first match takes effect.
                        fragment.materialVip = null
                    }
                }
            }
        } catch (e: Throwable) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null,
                        "CloudFontClassifyFragment_update purchaseStatus fail msg:${e.message}")
            }
        }
    }
}
