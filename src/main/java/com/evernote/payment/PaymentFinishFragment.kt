/*
 * Builds the purchase-success screen and tailors it to the tier passed in the SERVICE_LEVEL
 * argument. onCreateView inflates the layout and reads a remote JSON switch into PaySuccessConfig.
 * One branch on the service level then picks the title, description, rights image, logo, analytics
 * label, lottery type, accent colour and which of four extra rights images show. It also posts a
 * paid event on the bus, records an analytics event, shows the scannable success dialog, may
 * return to a sub-app, and binds the close, back and lottery buttons, each of which ends by
 * finishing the hosting activity. onViewCreated runs after onCreateView and sets up window insets
 * and dark status-bar icons.
 */
package com.evernote.payment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import analytics.AnalyticsDimension
import app.config2.ConfigManager
import app.image.ServiceLevel
import com.evernote.client.tracker.Tracker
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
import com.obnevio.rxbus.RxBus as EventBus

class PaymentFinishFragment : EvernoteFragment() {

    companion object {
        const val DIALOG_ID = 0
    }

    /**
     * The close icon and the back button both finish the hosting activity; any other clicked id
     * gets only the base class handling.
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
        // The root view gets its insets through PaymentInsetsListener, and requestApplyInsets
        // forces a new dispatch so the listener runs even if insets were already delivered before
        // it was attached.
        ViewCompat.setOnApplyWindowInsetsListener(view,
            PaymentInsetsListener(view, 0)
        )
        ViewCompat.requestApplyInsets(view)
        try {
            // Setting light status-bar appearance gives dark icons over this screen's light top;
            // any exception is only printed, so the screen still shows.
            val controller = WindowCompat.getInsetsController(requireActivity().window, view)
            controller?.isAppearanceLightStatusBars = true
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

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.layout_payment_finish_fragment, container, false)
        val bundle = getArguments()
        // Without arguments none of the setup below runs: the bare layout is returned with no
        // text, images, click listeners, analytics or bus event.
        if (bundle != null) {
            // remote switch deciding whether the full list of member rights is shown
            val memberType = MemberType.VIP
            // The remote value defaults to an empty string, which skips Gson parsing and leaves
            // the flag false; a non-empty value is parsed as a PaySuccessConfig.
            val featureConfig = ConfigManager.getInstance().getValue("payment_success_all_feature_config", "")
            val notHihgerService = if (TextUtils.isEmpty(featureConfig)) {
                false
            } else {
                val config: PaySuccessConfig =
                    Gson().fromJson(featureConfig, object : TypeToken<PaySuccessConfig>() {}.type)
                // memberType is fixed to VIP just above, so the flag always comes from the
                // config's vip field.
                when (memberType) {
                    MemberType.VIP -> config.vip
                    MemberType.SVIP -> config.svip
                }
            }
            // The cast accepts null, so a missing SERVICE_LEVEL argument falls into the else
            // branch below; for example, no level gives lottery type 3, the pro title and the
            // label "upgrade_pro".
            val serviceLevel = bundle?.getSerializable("SERVICE_LEVEL") as ServiceLevel?
            val offerCode = bundle?.getString("OFFER_CODE")
            LOGGER.debug("PaymentFinishFragment,offerCode=$offerCode", null)

            val rightsVerseImg = view.findViewById<ImageView>(R.id.rights_verse_img)
            val rightsEverTimeImg = view.findViewById<ImageView>(R.id.rights_ever_time_img)
            val rightsLightNoteImg = view.findViewById<ImageView>(R.id.rights_light_note_img)
            val rightsKollectorImg = view.findViewById<ImageView>(R.id.rights_kollector_img)

            // These vals are declared without values, so every branch of the when below must
            // assign all six of them before they are read.
            val targetLotteryType: Int
            val title: String
            val des: String
            val rightsImage: Int
            val serviceLevelStr: String
            val logo : Int

            // The paid event is posted each time this view is created with arguments, so a
            // recreated view posts it again.
            EventBus.getDefault().post(CommonPayedRxEvent(true))

            when (serviceLevel) {
                // For PLUS, only the light-note image can appear, and only when the flag is true;
                // the other three extras stay hidden.
                ServiceLevel.PLUS -> {
                    targetLotteryType = 1
                    title = resources.getString(R.string.yx_payment_success_plus)
                    des = if (notHihgerService) resources.getString(R.string.yx_payment_success_description_plus)
                    else resources.getString(R.string.yx_payment_success_description_plus_no_light)
                    rightsImage = if (notHihgerService) R.drawable.rights_plus_img1
                    else R.drawable.rights_plus_img1_no_light
                    serviceLevelStr = "upgrade_plus"
                    logo = R.drawable.plus_upgrade

                    rightsVerseImg.visibility = View.GONE
                    rightsEverTimeImg.visibility = View.GONE
                    rightsLightNoteImg.visibility = if (notHihgerService) View.VISIBLE else View.GONE
                    rightsKollectorImg.visibility = View.GONE
                }

                // For PREMIUM, the light-note and kollector images follow the flag, while the
                // verse and ever-time images stay hidden.
                ServiceLevel.PREMIUM -> {
                    targetLotteryType = 2
                    title = resources.getString(R.string.yx_payment_success_premium)
                    des =
                        if (notHihgerService) resources.getString(R.string.yx_payment_success_description_premium)
                        else resources.getString(R.string.yx_payment_success_description_premium_no_light)
                    rightsImage =
                        if (notHihgerService) R.drawable.rights_pre_image_v2
                        else R.drawable.rights_premium_img1_no_light

                    serviceLevelStr = "upgrade_premium"
                    logo = R.drawable.premium_upgrade

                    rightsVerseImg.visibility = View.GONE
                    rightsEverTimeImg.visibility = View.GONE
                    rightsLightNoteImg.visibility = if (notHihgerService) View.VISIBLE else View.GONE
                    rightsKollectorImg.visibility = if (notHihgerService) View.VISIBLE else View.GONE
                }

                else -> {
                    // Any level other than PLUS or PREMIUM, including null, gets the pro setup:
                    // the description does not depend on the flag, and all four extra images
                    // follow it.
                    targetLotteryType = 3
                    title = resources.getString(R.string.yx_payment_success_pro)
                    des = resources.getString(R.string.yx_payment_success_description_pro)
                    rightsImage = if (notHihgerService) R.drawable.rights_pro_image_v2
                    else R.drawable.rights_pro_img1_no_feature
                    serviceLevelStr = "upgrade_pro"
                    logo = R.drawable.pro_upgrade
                    
                    rightsVerseImg.visibility = if (notHihgerService) View.VISIBLE else View.GONE
                    rightsEverTimeImg.visibility = if (notHihgerService) View.VISIBLE else View.GONE
                    rightsLightNoteImg.visibility = if (notHihgerService) View.VISIBLE else View.GONE
                    rightsKollectorImg.visibility = if (notHihgerService) View.VISIBLE else View.GONE
                }
            }
            // Uses the same three-way split on the level as above, so PLUS and PREMIUM get their
            // own title colour and every other level gets the pro colour.
            val color = ContextCompat.getColor(requireContext(), when (serviceLevel) {
                ServiceLevel.PLUS -> R.color.payment_normal_plus_title_color
                ServiceLevel.PREMIUM -> R.color.payment_normal_premium_title_color
                else -> R.color.payment_pro_text_color
            })

            val tvTitle = view.findViewById<TextView>(R.id.tv_upgrade_success)
            val tvDes = view.findViewById<TextView>(R.id.tv_upgrade_des)
            val ivRightsImg = view.findViewById<ImageView>(R.id.rights_img1)

            tvTitle.text = title
            tvTitle.setTextColor(color)
            view.findViewById<ImageView>(R.id.payment_finish_logo).setImageResource(logo)
            tvDes.text = des
            ivRightsImg.setImageResource(rightsImage)

            // The back and lottery buttons take the same tier colour as the title.
            view.findViewById<View>(R.id.rl_back_pro).setBackgroundColor(color)
            view.findViewById<View>(R.id.rl_go_lottery).setBackgroundColor(color)

            view.findViewById<View>(R.id.rl_back_pro).setOnClickListener(this)
            view.findViewById<View>(R.id.iv_close).setOnClickListener(this)

            // phoneMissed is true only when the account has no phone number and is also a China
            // account; it only chooses the third analytics label.
            val phoneMissed = StringUtils2.isEmpty(account.info().phoneNumber) &&
                com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount()
            val param = HashMap<AnalyticsDimension, String?>()
            param[AnalyticsDimension.OFFER_CODE] = offerCode
            // For example, PREMIUM with a phone number on file records "upgrade_premium",
            // "show_success_purchase_page", "with_phone_number", with the offer code as a
            // dimension.
            Tracker.trackEvent(
                serviceLevelStr,
                "show_success_purchase_page",
                if (phoneMissed) "without_phone_number" else "with_phone_number",
                param,
                null
            )

            ScannableManager.showPaySuccessDialog(mActivity)
            val intent = mActivity.intent
            // The return to the sub-app happens only when the hosting activity's intent carries
            // from_external set to true; a missing extra counts as false.
            if (intent != null && intent.getBooleanExtra("from_external", false)) {
                SubAppRouter.returnToSubApp()
            }

            // The lottery button is bound with the tier's lottery type (1, 2 or 3), and the
            // callback passed in finishes the activity.
            TierLotteryUi.bindLotteryClick(
                mActivity,
                targetLotteryType,
                view.findViewById(R.id.rl_go_lottery),
                { finishActivity() }
            )

        }
        return view
    }
}
