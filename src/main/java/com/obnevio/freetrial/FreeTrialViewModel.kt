/*
 * Holds the free-trial screen state as LiveData: the chosen trial level, the number of trial days,
 * the matched purchase item, the payment result and the banner info. selectTrial records the
 * choice and resolves the purchase item either directly from a given FreeTrialPurchase or through
 * an asynchronous fetch. Until selectTrial runs, the item is unset, the days start at
 * FreeTrialType.THREE_DAY.value and getPurchaseLevel answers PLUS.
 */
package com.obnevio.freetrial

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.evernote.payment.PaymentResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FreeTrialViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Only code in the module can write this; everything else observes it through
     * paymentStateData.
     */
    internal val paymentState: MutableLiveData<PaymentResult> = MutableLiveData()
    val paymentStateData: LiveData<PaymentResult> = paymentState
    val bannerInfo: MutableLiveData<FreeTrialBannerInfo> = MutableLiveData()

    private val purchaseItem: MutableLiveData<FreeTrialPurchaseItem> = MutableLiveData()
    private val trialLevel: MutableLiveData<TrialLevel> = MutableLiveData()
    private val trialDays: MutableLiveData<Int> = MutableLiveData(FreeTrialType.THREE_DAY.value)

    fun getPurchaseItemLiveData(): MutableLiveData<FreeTrialPurchaseItem> {
        return purchaseItem
    }

    /**
     * Reads the banner info from the cached config off the main thread and posts it to
     * bannerInfo; a failure is only logged.
     */
    fun getBanner() {
        viewModelScope.launch(Dispatchers.IO) { getBannerInfoContinuation() }
    }

    fun getTrialDaysLiveData() = trialDays
    fun getPurchaseItem(): FreeTrialPurchaseItem? {
        return purchaseItem.value
    }

    fun getPurchaseLevel(): PurchaseLevel {
        return trialLevel.value?.level ?: PurchaseLevel.PLUS
    }

    /**
     * This sets values directly, so it must be called on the main thread. With no purchase given,
     * the item is cleared first so observers do not keep showing the previous match while the
     * fetch runs. The callback uses postValue, which works from any thread.
     */
    fun selectTrial(trialLevel: TrialLevel, trialDays: Int, purchase: FreeTrialPurchase?) {
        this.trialLevel.value = trialLevel
        this.trialDays.value = trialDays
        if (purchase == null) {
            purchaseItem.value = null
            // Load the purchase asynchronously and post the matching item
            FreeTrialHelper.fetchFreeTrialSku(trialDays) { freePurchase ->
                getPurchaseItemLiveData().postValue(freePurchase?.getPurchaseItem(trialLevel))
            }
        } else {
            purchaseItem.value = purchase.getPurchaseItem(trialLevel)
        }


    }
}
