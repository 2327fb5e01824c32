/*
 * An RxJava Consumer whose accept chooses one of thirteen branches by index. Indexes 0 to 11 cast
 * app to a one-argument function, call it with t and discard the result. Indexes 3, 4, 10 and 11
 * first touch a static member. Any other index, negatives included, casts app to
 * WalletPaymentActivity and t to PaymentInfoProvider, then calls updateUpsellVisibility.
 */
package com.evernote.android.collect.image

import com.evernote.ui.workspace.detail.WorkspaceDetailFragment
import com.obnevio.clipper.MitaNoImageDownloadManager
import com.obnevio.subapp.SubAppRouter
import com.obnevio.peltelio.views.FontStyleView
import com.obnevio.wallet.WalletPaymentActivity
import io.reactivex.functions.Consumer
import cashier.PaymentInfoProvider

// Consumer whose behaviour is picked by [index]; most cases pass the value to the function in [app].
class IndexedConsumer(val app: Any?, val index: Int) : Consumer<Any?> {
    /**
     * If app has the wrong type for the chosen index, ClassCastException is thrown here at accept
     * time, not at construction.
     */
    override fun accept(t: Any?) {
        // The static reads below only make sure the owning class is initialized.
        when (index) {
            0 -> (app as (Any?) -> Any?).invoke(t)
            1 -> (app as (Any?) -> Any?).invoke(t)
            2 -> (app as (Any?) -> Any?).invoke(t)
            // The chain evaluates to Unit, so the branch value is discarded; only the side effects
            // inside the two also blocks matter.
            3 -> Unit.also { WorkspaceDetailFragment.Companion }
                    .also { (app as (Any?) -> Any?).invoke(t) }
            4 -> Unit.also { MitaNoImageDownloadManager }
                    .also { (app as (Any?) -> Any?).invoke(t) }
            5 -> (app as (Any?) -> Any?).invoke(t)
            6 -> (app as (Any?) -> Any?).invoke(t)
            7 -> (app as (Any?) -> Any?).invoke(t)
            8 -> (app as (Any?) -> Any?).invoke(t)
            9 -> (app as (Any?) -> Any?).invoke(t)
            10 -> Unit.also { SubAppRouter }
                    .also { (app as (Any?) -> Any?).invoke(t) }
            11 -> Unit.also { FontStyleView.NONE }
                    .also { (app as (Any?) -> Any?).invoke(t) }
            else -> WalletPaymentActivity.updateUpsellVisibility(app as WalletPaymentActivity, t as PaymentInfoProvider?)
        }
    }
}
