/*
 * Stores the chosen payment way in the fragment's view-model LiveData through setValue, which must
 * run on the main thread, then starts payment.
 */
package com.evernote.engine.gnome

import com.evernote.ui.new_tier.PaymentWay

internal class PaymentWaySelectionHandler(private val fragment: GnomeFreeTrialFragment) : (PaymentWay) -> Unit {
    override fun invoke(it: PaymentWay) = run {
        fragment.viewModel.getPaymentWayLiveData().setValue(it)
        fragment.startPayment()
    }
}
