/*
 * Shows the purchase-success screen for the fixed pro tier, a simpler version of the tiered
 * success screen. onCreateView logs the offer code and records the "upgrade_pro" analytics event.
 * It then wires the close and back buttons, shows the scannable success dialog and may return to a
 * sub-app. Finally it reads the remote feature switch to choose the rights artwork and binds the
 * lottery button with type 3. Unlike the tiered screen it posts no bus event and sets no title,
 * colour or logo. onViewCreated applies insets through ForwardingCallback and switches the status
 * bar to light icons.
 */
package com.evernote.payment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import analytics.AnalyticsDimension
import app.config2.ConfigManager
import com.evernote.client.tracker.Tracker
import com.evernote.database.dao.ForwardingCallback
import com.evernote.ui.EvernoteFragment
import com.evernote.util.StringUtils2
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.R
import com.obnevio.home.constants.MemberType
import com.obnevio.home.constants.PaySuccessConfig
import com.obnevio.scannable.ScannableManager
import com.obnevio.subapp.SubAppRouter
import tier.TierLotteryUi

class PaymentFinishFragmentPro : EvernoteFragment() {

    companion object {
        const val DIALOG_ID = 0
    }

    /**
     * Both the close icon and the back button finish the hosting activity; other ids get only the
     * base handling.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when (view!!.id) {
            R.id.iv_close, R.id.rl_back_pro -> {
                finishActivity()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requestApplyInsets forces an inset dispatch right after the listener is attached, so
        // ForwardingCallback sees the current insets.
        ViewCompat.setOnApplyWindowInsetsListener(view,
            ForwardingCallback(view)
        )
        ViewCompat.requestApplyInsets(view)
        try {
            val controller = WindowCompat.getInsetsController(requireActivity().window, view)
            // false means light status-bar icons, the reverse of the tiered screen; a failure is
            // only printed.
            controller?.isAppearanceLightStatusBars = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getDialogId(): Int {
        return 0
    }

    override fun getFragmentName(): String? {
        return null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.layout_payment_finish_fragment_pro, container, false)
        val bundle = getArguments()
        // With no arguments, only the inflated layout is returned: no analytics, listeners, dialog
        // or artwork choice.
        if (bundle != null) {
            val offerCode = bundle?.getString("OFFER_CODE")
            LOGGER.debug("PaymentFinishFragmentPro,offerCode=$offerCode", null)

            // True only for a China account with an empty phone number; this picks between the two
            // analytics labels.
            val phoneMissed = StringUtils2.isEmpty(account.info().phoneNumber) &&
                com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount()
            val param = HashMap<AnalyticsDimension, String?>()
            param[AnalyticsDimension.OFFER_CODE] = offerCode
            Tracker.trackEvent(
                "upgrade_pro",
                "show_success_purchase_page",
                if (phoneMissed) "without_phone_number" else "with_phone_number",
                param,
                null
            )

            view.findViewById<View>(R.id.rl_back_pro).setOnClickListener(this)
            view.findViewById<View>(R.id.iv_close).setOnClickListener(this)

            ScannableManager.showPaySuccessDialog(mActivity)

            val intent = mActivity.intent
            if (intent != null && intent.getBooleanExtra("from_external", false)) {
                SubAppRouter.returnToSubApp()
            }

            // remote switch deciding whether the full list of member rights is shown
            val memberType = MemberType.VIP
            val featureConfig = ConfigManager.getInstance().getValue("payment_success_all_feature_config", "")
            // An empty remote value yields false without parsing, and memberType is fixed to VIP,
            // so only the config's vip field is ever read.
            val hihgerService = if (TextUtils.isEmpty(featureConfig)) {
                false
            } else {
                val config: PaySuccessConfig =
                    Gson().fromJson(featureConfig, object : TypeToken<PaySuccessConfig>() {}.type)
                when (memberType) {
                    MemberType.VIP -> config.vip
                    MemberType.SVIP -> config.svip
                }
            }
            // When the flag is true, the full rights image is shown together with all four extra
            // images; when false, the reduced image is shown and all four extras are hidden.
            view.findViewById<ImageView>(R.id.pro_rights_img1)
                .setImageResource(
                    if (hihgerService) {
                        R.drawable.rights_pro_image_v2

                    } else {
                        R.drawable.rights_pro_img1_no_feature
                    }
                )
            view.findViewById<View>(R.id.pro_rights_img2).visibility =
                if (hihgerService) View.VISIBLE else View.GONE
            view.findViewById<View>(R.id.pro_rights_img3).visibility =
                if (hihgerService) View.VISIBLE else View.GONE
            view.findViewById<View>(R.id.pro_rights_img_light_note).visibility =
                if (hihgerService) View.VISIBLE else View.GONE
            view.findViewById<View>(R.id.pro_rights_img_kollector).visibility =
                if (hihgerService) View.VISIBLE else View.GONE

            // The lottery type is always 3, the same value the tiered screen uses for its pro
            // branch, and the callback finishes the activity.
            TierLotteryUi.bindLotteryClick(
                mActivity,
                3,
                view.findViewById(R.id.rl_go_lottery),
                { finishActivity() }
            )
        }
        return view
    }
}
