/*
 * Shows a bottom-sheet paywall whose text and tracking values come from the OcrPayWallBuilder
 * passed to the constructor. onCreateDialog attaches a show listener built with the dialog.
 * onViewCreated logs a show event, picks the title and subtitle by payWallFor, and hands the three
 * buttons' clicks to listener objects given this fragment. onUpgradeClicked opens
 * NewTierCarouselActivity at the PRO service level. onAcceptClicked starts the offer payment
 * through AiPayWallHelper. Both log an event and dismiss.
 */
package com.obnevio.paywall.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.evernote.util.AccountUtils
import com.evernote.android.multishotcamera.magic.MultiTargetClickListener
import com.evernote.client.tracker.Tracker
import com.evernote.task.ui.activity.TaskClickListener
import com.evernote.task.ui.fragment.ActionClickListener
import com.evernote.ui.NewTierCarouselActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnevio.R
import app.image.ServiceLevel

class OcrPayWallDialog(private val builder: OcrPayWallBuilder) : BottomSheetDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val transparentListener =
            BottomSheetTransparentListener(
                dialog
            )

        dialog.setOnShowListener(transparentListener)
        return dialog
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = inflater.inflate(R.layout.dialog_ocr_paywall, container, false)
        return binding
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        trackEvent("show_ocr_dialog")
        // payWallFor 1 selects the insufficient strings, with walnutCount formatted into the
        // title; any other value, including the default 2, selects the reached strings.
        view.findViewById<TextView>(R.id.tv_pay_wall_title).text = if (builder.payWallFor == 1) getString(
            R.string.ocr_dialog_basic_insufficient_title,
            builder.walnutCount
        ) else getString(
            R.string.ocr_dialog_basic_reached_title
        )
        view.findViewById<TextView>(R.id.tv_pay_wall_sub_title).text =
            if (builder.payWallFor == 1) getString(R.string.ocr_dialog_basic_insufficient_message) else getString(
                R.string.ocr_dialog_basic_reached_message
            )

        view.findViewById<TextView>(R.id.tv_upgrade_pro).apply {
            // An empty upgradeText keeps whatever text the layout gives the label.
            if (builder.upgradeText.isNotEmpty()) {
                text = builder.upgradeText
            }
            setOnClickListener (MultiTargetClickListener(this@OcrPayWallDialog,11))
        }
        view.findViewById<TextView>(R.id.tv_buy_walnut).setOnClickListener(ActionClickListener(this,7))
        view.findViewById<CardView>(R.id.cancel).setOnClickListener(TaskClickListener(this,11))
    }

    fun onUpgradeClicked(view: View) {
        // With no current activity nothing starts, but the click is still tracked and the dialog
        // still dismissed.
        val activity = AccountUtils.visibility().getCurrentActivity()
        val account = AccountUtils.accountManager().account
        activity?.let {
            // The feature passed on is builder.feature, or fallbackFeature when feature is empty.
            it.startActivity(
                NewTierCarouselActivity.newIntent(
                    account,
                    it,
                    true,
                    ServiceLevel.PRO,
                    if (builder.feature.isNotEmpty()) builder.feature else builder.fallbackFeature
                )
            )
            dismissAllowingStateLoss()
        }
        trackEvent("click_upgrade_ocr_dialog")
        dismissAllowingStateLoss()
    }

    fun onAcceptClicked(view: View) {
        AiPayWallHelper.startOfferPayment(activity, builder.trackingSource)
        trackEvent("accepted_upsell_walnuts")
        dismissAllowingStateLoss()
    }

    fun trackEvent(action: String?) {
        // Every event is sent with the fixed "ocr" string first and builder.trackingSource third,
        // so all events from one dialog share that source.
        Tracker.trackEvent("ocr", action, builder.trackingSource, null)
    }

    /**
     * Mutable holder that the dialog reads after construction; the defaults give empty texts and
     * features, and payWallFor 2, which selects the reached strings.
     */
    class OcrPayWallBuilder {
        var walnutCount: Int = 0
        var upgradeText: String = ""
        var fallbackFeature: String = ""
        var payWallFor: Int = 2
        var trackingSource: String = ""
        var feature: String = ""
    }

}
