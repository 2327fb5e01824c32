/*
 * Click handler identical to SkuClickListener; the adapter type is SkuListAdapterV2, imported
 * under the alias SkuListAdapterV2ForFree. It clears the selected flag on every other periodSkus
 * entry, selects the entry at the captured position, and notifies the adapter's listener.
 */
package com.evernote.paymentNew

import android.view.View
import com.evernote.ui.new_tier.ServicePeriodSkuData
import com.evernote.paymentNew.SkuListAdapterV2 as SkuListAdapterV2ForFree

class SkuClickListenerForFree(
    private val adapter: SkuListAdapterV2ForFree,
    private val position: Int,
    private val skuDetail: ServicePeriodSkuData,
    private val isAnnual: Boolean,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val currentItem = adapter.periodSkus[position]
        // An already selected card is ignored, so repeated clicks send no extra callbacks.
        if (!currentItem.selected) {
            adapter.periodSkus.filter { it.selected }.forEach { it.selected = false }
            currentItem.selected = true

            adapter.listener?.let {
                // isRecurring comes from the skuDetail captured at construction, while
                // servicePeriodSkuData is whatever item sits at position now; a null service level
                // SKU returns before the call, after the flags were changed.
                it.onSkuSelected(
                    position = position,
                    isRecurring = skuDetail.isRecurring,
                    isAnnual = isAnnual,
                    serviceLevelSkuData = adapter.getServiceLevelSku() ?: return,
                    servicePeriodSkuData = currentItem
                )
            }
        }
    }
}
