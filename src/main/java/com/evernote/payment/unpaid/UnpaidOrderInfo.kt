/*
 * Carries the choices behind an unpaid order, turning null offer, payment, activity and promo
 * codes into empty strings at construction. It can also fill in a missing cashier type on the
 * attached SKU data from the service level.
 */
package com.evernote.payment.unpaid

import androidx.annotation.Keep
import com.evernote.ui.new_tier.ServiceLevelSkuData
import com.evernote.ui.new_tier.TierData
import app.image.ServiceLevel

@Keep
class UnpaidOrderInfo(
    var serviceLevel: ServiceLevel?,
    offerCode: String?,
    paymentChoice: String?,
    var serviceLevelSkuData: ServiceLevelSkuData?,
    var tierData: TierData?,
    var revokeIncentive: Boolean,
    activityCode: String?,
    var fromExternal: Boolean,
    var isDisplaySvipFirstly: Boolean,
    superPromoCode: String?
) {
    /**
     * Only the initial value is normalized; later assignments can still store null.
     */
    var offerCode: String? = offerCode ?: ""
    var paymentChoice: String? = paymentChoice ?: ""
    var activityCode: String? = activityCode ?: ""
    var superPromoCode: String? = superPromoCode ?: ""
        set(value) {
            field = value
        }

    /** Derives the cashier type from the service level when none has been set yet. */
    fun updateCashierType() {
        serviceLevelSkuData?.let {
            // Only a cashier type of 0 is replaced, so a type already set is kept and repeated
            // calls change nothing once it is nonzero. Null SKU data skips the update entirely.
            if (it.cashierType == 0) {
                val cashierType = when (serviceLevel) {
                    ServiceLevel.PLUS -> {
                        1
                    }
                    ServiceLevel.PREMIUM -> {
                        2
                    }
                    ServiceLevel.PRO -> {
                        3
                    }
                    else -> {
                        // Other or null service levels give 0, which leaves the type unset.
                        0
                    }
                }
                it.cashierType = cashierType
            }
        }
    }
}
