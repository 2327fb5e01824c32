/*
 * Keeps the trial flow's live data: a message, the payment way starting as ALI_PAY, the SKU code
 * and the SKU data, all fed by the fixed values from the getters at the end.
 */
package com.evernote.engine.gnome

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.evernote.ui.new_tier.PaymentWay

class GnomeFreeTrialViewModel(application: Application) : AndroidViewModel(application) {

    internal val messageLiveData: MutableLiveData<String> = MutableLiveData()
    fun getMessageLiveData() = messageLiveData

    internal val paymentWayLiveData: MutableLiveData<PaymentWay> = MutableLiveData(PaymentWay.ALI_PAY)
    fun getPaymentWayLiveData() = paymentWayLiveData

    private val skuCodeLiveData: MutableLiveData<String> = MutableLiveData(getSkuCode())
    fun getSkuCodeLiveData() = skuCodeLiveData

    /**
     * Built once, on the first getSkuData call, after which the same MutableLiveData is returned;
     * originalPrice and renewalAmount both come from getPrice.
     */
    private val skuDataLazy = lazy {
        MutableLiveData(
            GnomeFreeTrialSkuData(
                skuCode = getSkuCode(),
                selectable = true,
                defaultSelected = true,
                selected = true,
                isRecurring = true,
                realPrice = getRealPrice(),
                originalPrice = getPrice(),
                renewalAmount = getPrice(),
                npd = getNpd()
            )
        )
    }
    fun getSkuData() = skuDataLazy.value

    fun getSkuCode() = "premium-1year-7d-2024-recurring"
    fun getNpd() = 7
    fun getPrice() = "¥168.00"
    fun getRealPrice() = "0"
}
