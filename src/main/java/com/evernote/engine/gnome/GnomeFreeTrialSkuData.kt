/*
 * Carries one trial SKU's code, selection flags, price strings and npd; the purchase dialog reads
 * realPrice, renewalAmount and npd.
 */
package com.evernote.engine.gnome

import androidx.annotation.Keep

@Keep
class GnomeFreeTrialSkuData(
    val skuCode: String,
    val selectable: Boolean,
    val defaultSelected: Boolean,
    val selected: Boolean,
    val isRecurring: Boolean,
    val realPrice: String?,
    val originalPrice: String?,
    val renewalAmount: String?,
    val npd: Int
)
