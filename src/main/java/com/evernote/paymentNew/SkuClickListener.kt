/*
 * Click handler for one SKU card. It makes the item at its fixed position the only selected entry
 * in the adapter's periodSkus, then reports the choice to the adapter's listener. The position is
 * captured at construction, so it must still index the same item when the click arrives.
 */
package com.evernote.paymentNew

import android.view.View
import com.evernote.ui.new_tier.ServicePeriodSkuData

class SkuClickListener(
    private val adapter: SkuListAdapterV2,
    private val position: Int,
    private val skuDetail: ServicePeriodSkuData,
    private val isAnnual: Boolean,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val currentItem = adapter.periodSkus[position]
        // Clicking a card that is already selected does nothing, so the listener is not notified
        // again.
        if (!currentItem.selected) {
            adapter.periodSkus.filter { it.selected }.forEach { it.selected = false }
            currentItem.selected = true

            adapter.listener?.let {
                // If getServiceLevelSku() returns null, the elvis return leaves onClick before
                // onSkuSelected runs, but the selected flags have already been changed.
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
