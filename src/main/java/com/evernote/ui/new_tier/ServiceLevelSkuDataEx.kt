/*
 * Works out which subscription SKU starts selected on the tier page and writes that choice into
 * the `selected` and `defaultSelected` flags of a `ServiceLevelSkuData`. The `cashierType` is
 * turned into a config key, the key is parsed into a list of `SortedSku`, and the first selected
 * entry in that list, if any, overrides the data's own defaults. If no such entry exists, each
 * SKU's `selected` is restored from its `defaultSelected`. Either way, if nothing ends up
 * selected, the recurring yearly SKU is picked.
 */
package com.evernote.ui.new_tier

import app.payment3.PaymentUtils
import com.evernote.paymentNew.PayTab.common.SortedSku

/**
 * Mutates the receiver in place and returns that same instance, or null for a null receiver. A
 * configured selection wins over the data's defaults. After either path, if no flag in `recurring`
 * or `oneTime` is true, `recurring.yearSku.selected` is set without touching its
 * `defaultSelected`. When `recurring` or its `yearSku` is null, the result can still have nothing
 * selected.
 */
fun ServiceLevelSkuData?.initServiceLevelSkuData(): ServiceLevelSkuData? {
    if (this == null) {
        return null
    }
    // A non-null result is an entry that already has `selected` true, so the branch below copies
    // true onto the matching SKU.
    val selectedSku = getSelectedSkuFromApollo()
    if (selectedSku != null) {
        // Clears every flag first so that only the configured SKU remains selected. If the term
        // matches no case below, everything stays cleared and the yearly fallback applies.
        recurring?.apply {
            tenYearsSku?.defaultSelected = false
            tenYearsSku?.selected = false
            fiveYearsSku?.defaultSelected = false
            fiveYearsSku?.selected = false
            threeYearsSku?.defaultSelected = false
            threeYearsSku?.selected = false
            twoYearsSku?.defaultSelected = false
            twoYearsSku?.selected = false
            yearSku?.defaultSelected = false
            yearSku?.selected = false
            monthSku?.defaultSelected = false
            monthSku?.selected = false
            quarterlySku?.defaultSelected = false
            quarterlySku?.selected = false
        }
        // `oneTime` is cleared only for year, month and quarterly, because only those three terms
        // can be chosen as one-time below.
        oneTime?.apply {
            yearSku?.defaultSelected = false
            yearSku?.selected = false
            monthSku?.defaultSelected = false
            monthSku?.selected = false
            quarterlySku?.defaultSelected = false
            quarterlySku?.selected = false
        }
        // Maps term strings to fields, for example "3monthSku" to `quarterlySku`. Multi-year terms
        // ignore `selectedSku.recurring` and always target `recurring`.
        when (selectedSku.term) {
            "yearSku" -> {
                if (selectedSku.recurring){
                    recurring?.yearSku?.defaultSelected = selectedSku.selected
                    recurring?.yearSku?.selected = selectedSku.selected
                }else{
                    oneTime?.yearSku?.defaultSelected = selectedSku.selected
                    oneTime?.yearSku?.selected = selectedSku.selected
                }
            }
            "monthSku" -> {
                if (selectedSku.recurring){
                    recurring?.monthSku?.defaultSelected = selectedSku.selected
                    recurring?.monthSku?.selected = selectedSku.selected
                }else{
                    oneTime?.monthSku?.defaultSelected = selectedSku.selected
                    oneTime?.monthSku?.selected = selectedSku.selected
                }
            }
            "3monthSku" -> {
                if (selectedSku.recurring){
                    recurring?.quarterlySku?.defaultSelected = selectedSku.selected
                    recurring?.quarterlySku?.selected = selectedSku.selected
                }else{
                    oneTime?.quarterlySku?.defaultSelected = selectedSku.selected
                    oneTime?.quarterlySku?.selected = selectedSku.selected
                }
            }
            "2yearSku" -> {
                recurring?.twoYearsSku?.defaultSelected = selectedSku.selected
                recurring?.twoYearsSku?.selected = selectedSku.selected
            }
            "3yearSku" -> {
                recurring?.threeYearsSku?.defaultSelected = selectedSku.selected
                recurring?.threeYearsSku?.selected = selectedSku.selected
            }
            "5yearSku" -> {
                recurring?.fiveYearsSku?.defaultSelected = selectedSku.selected
                recurring?.fiveYearsSku?.selected = selectedSku.selected
            }
            "10yearSku" -> {
                recurring?.tenYearsSku?.defaultSelected = selectedSku.selected
                recurring?.tenYearsSku?.selected = selectedSku.selected
            }
        }
    } else {
        // Comparing with true turns a null `defaultSelected` into false, so each listed SKU ends
        // up with a definite value.
        recurring?.tenYearsSku?.selected = recurring?.tenYearsSku?.defaultSelected == true
        recurring?.fiveYearsSku?.selected = recurring?.fiveYearsSku?.defaultSelected == true
        recurring?.threeYearsSku?.selected = recurring?.threeYearsSku?.defaultSelected == true
        recurring?.twoYearsSku?.selected = recurring?.twoYearsSku?.defaultSelected == true
        recurring?.yearSku?.selected = recurring?.yearSku?.defaultSelected == true
        recurring?.monthSku?.selected = recurring?.monthSku?.defaultSelected == true
        recurring?.quarterlySku?.selected = recurring?.quarterlySku?.defaultSelected == true
        oneTime?.yearSku?.selected = oneTime?.yearSku?.defaultSelected == true
        oneTime?.monthSku?.selected = oneTime?.monthSku?.defaultSelected == true
        oneTime?.quarterlySku?.selected = oneTime?.quarterlySku?.defaultSelected == true
    }
    // check selected not empty
    if (!(
                    recurring?.tenYearsSku?.selected == true
                            || recurring?.fiveYearsSku?.selected == true
                            || recurring?.threeYearsSku?.selected == true
                            || recurring?.twoYearsSku?.selected == true
                            || recurring?.yearSku?.selected == true
                            || recurring?.monthSku?.selected == true
                            || recurring?.quarterlySku?.selected == true
                            || oneTime?.tenYearsSku?.selected == true
                            || oneTime?.fiveYearsSku?.selected == true
                            || oneTime?.threeYearsSku?.selected == true
                            || oneTime?.twoYearsSku?.selected == true
                            || oneTime?.yearSku?.selected == true
                            || oneTime?.monthSku?.selected == true
                            || oneTime?.quarterlySku?.selected == true
                            )
    ){
        // set default selected
        recurring?.yearSku?.selected = true
    }

    return this
}

/**
 * Returns the first entry marked selected in the list built for this receiver's key. If no entry
 * is marked selected, it returns null, and the caller then falls back to defaults.
 */
fun ServiceLevelSkuData?.getSelectedSkuFromApollo(): SortedSku? {
    return getSortedSkuList(getApolloKey()).firstOrNull { it.selected }
}

/**
 * Maps `cashierType` codes 1, 2, 3, 4 and 6 to keys. Code 5, any other value, or a null receiver
 * gives null.
 */
fun ServiceLevelSkuData?.getApolloKey(): String? {
    return when(this?.cashierType){
        1 -> "multi_sku_cashier_plus"
        2 -> "multi_sku_cashier_premium"
        3 -> "multi_sku_cashier_pro"
        4 -> "multi_sku_cashier_svip"
        6 -> "multi_sku_cashier_ai"
        else -> null
    }
}

/**
 * Delegates parsing to `PaymentUtils.parseSkuList`; the order of the returned list decides which
 * selected entry `firstOrNull` picks.
 */
fun getSortedSkuList(apolloKey: String?): ArrayList<SortedSku> {
    return PaymentUtils.parseSkuList(apolloKey)
}
