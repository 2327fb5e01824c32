/*
 * Receives the pay wall callbacks for one font. Closing and upgrading record tracking events
 * tagged with the font's material code, and upgrading also dismisses the pay wall. Paying with
 * coins opens the wallet payment screen and leaves the font pending in the fragment.
 * PurchaseStatusUpdater later matches that pending font to mark it purchased. The protocol and
 * detail callbacks only log.
 */
package com.obnevio.peltelio.views

import android.view.View
import androidx.fragment.app.DialogFragment
import com.obnevio.material.vip.common.bean.CloudFont
import com.obnevio.material.vip.common.bean.MaterialVip
import com.obnevio.paywall.dialog.PayWallDialogFragment
import com.obnevio.wallet.WalletPaymentActivity
import logging3.Timber as Logger

class PayWallListener(
        private val fragment: CloudFontClassifyFragment,
        private val materialVip: MaterialVip<CloudFont>
) : PayWallDialogFragment.PayWallCallback {

    override fun onClose() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null,
                    "CloudFontClassifyFragment_onCloseClick pay wall")
        }
        fragment.mCloudFontViewModel.trackFontEvent(
                "dismissed_upsell",
                "peanuts_font",
                materialVip.materialCode,
                fragment.requireActivity())
    }

    override fun onProtocolClick(view: View?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null,
                    "CloudFontClassifyFragment_pay wall onViewClick")
        }
    }

    override fun onDetailClick() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null,
                    "CloudFontClassifyFragment_ onKnowVipDetailClick ")
        }
    }

    /**
     * The parameter shadows the property. this.fragment is the font fragment used for tracking,
     * while the bare name is the pay wall dialog that gets dismissed.
     */
    override fun onUpgrade(fragment: DialogFragment) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null,
                    "CloudFontClassifyFragment_onUpgradeMaterialVipClick")
        }
        this.fragment.mCloudFontViewModel.trackFontEvent(
                "accepted_upsell",
                "peanuts_font",
                materialVip.materialCode,
                this.fragment.requireActivity())
        fragment.dismiss()
    }

    override fun onEvercoinUse() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null,
                    "CloudFontClassifyFragment_pay wall onUseEverCoinClick")
        }
        // Request code 100 and the font's product code and title go to the payment screen; the
        // last argument is passed empty.
        fragment.startActivityForResult(
                WalletPaymentActivity.createIntent(
                        fragment.requireActivity(),
                        materialVip.productCode,
                        materialVip.title,
                        ""),
                100)
        // The pending font is what PurchaseStatusUpdater compares against the updated purchase
        // list before clearing it.
        fragment.materialVip = materialVip
        fragment.mCloudFontViewModel.trackFontEvent(
                "single_purchase",
                "peanuts_font",
                materialVip.materialCode,
                fragment.requireActivity())
    }
}
