/*
 * Hosts the checkout screen. The static starter packs the purchase arguments into an Intent,
 * records the same values as an unpaid order, and launches this activity for result with request
 * code 1007. onCreate reads those extras back, normalizes the offer code, fills a ViewPager2
 * through TierPaymentAdapter linked to a TabLayout, themes the header by service level and pads
 * the edge-to-edge layout for the system bars. Payment code calls onPaySuccess, which raises a
 * flag; the flag survives recreation through saved state and is returned to the caller in finish.
 * Back presses go through an A/B plan that may show a retain dialog or a free-trial view before
 * leaving.
 */
package com.evernote.payment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.viewpager2.widget.ViewPager2
import app.config2.ConfigManager
import app.image.ServiceLevel
import app.payment3.PaymentArgs
import app.payment3.PaymentFlowUtils
import app.tracking.payment.PaymentTracker
import com.evernote.engine.gnome.GnomeEngine
import com.evernote.payment.unpaid.RemindUnpaidCardHelper
import com.evernote.payment.unpaid.UnpaidOrderInfo
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.ui.dialog.PaymentRetainDialog
import com.evernote.ui.new_tier.PaymentInfoModel
import com.evernote.ui.new_tier.ServiceLevelSkuData
import com.evernote.ui.new_tier.TierData
import com.evernote.util.ColorUtil
import com.evernote.util.LocaleUtil
import com.evernote.util.OfferTracker
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.obnevio.R
import com.obnevio.abtest.PlanType
import com.obnevio.freetrial.FreeTrialHelper
import com.obnevio.freetrial.PeriodUnit
import com.obnevio.freetrial.PurchaseLevel
import com.obnevio.freetrial.TrialLevel
import com.obnevio.mine.fragment.MineFragment
import com.obnevio.wxapi.PayResultDispatcher
import logging3.Timber as Logger
import offer.OfferType
import java.lang.ref.WeakReference

open class NewPaymentActivity : EvernoteFragmentActivity() {

    /**
     * Set only by onPaySuccess. It is restored in onCreate, saved in onSaveInstanceState and
     * reported as "extra_pay_result" by finish.
     */
    private var paySuccess = false

    /**
     * Filled from the intent in onCreate and passed on by createPaymentFragment. offerCode holds
     * the normalized value.
     */
    private var offerCode: String? = null
    private var serviceLevel: ServiceLevel? = null
    private var paymentMethod: String? = null
    private var paymentData: ServiceLevelSkuData? = null
    private var tierData: TierData? = null

    /**
     * Assigned in onCreate right after setContentView. applyWindowInsets reads titleBg and
     * tabLayout, so the insets listener must not be registered before these are bound.
     */
    private lateinit var titleBg: View
    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager2
    private lateinit var adapter: TierPaymentAdapter

    /**
     * Both values are passed to deleteLotteryIncentives when the user leaves through the PLAN_A
     * path.
     */
    protected var revokeIncentive = false
    protected var activityCode: String? = null
    /**
     * Read from the "from_producer" extra. When true, onBackPressed skips all A/B handling.
     */
    private var fromProducer = false

    companion object {
        /**
         * Sentinel for nameRes meaning "no tab title". It matches the 0 picked in onCreate's
         * fallback branch.
         */
        const val NOT_FOUND = 0

        @JvmStatic
        fun startPaymentActivity(
            activityRef: WeakReference<Activity>,
            serviceLevel: ServiceLevel?,
            offerCode: String?,
            paymentMethod: String?,
            paymentModel: PaymentInfoModel?,
            paymentData: ServiceLevelSkuData?,
            tierData: TierData?,
            revokeIncentive: Boolean,
            activityCode: String?,
            fromExternal: Boolean,
            displaySvipFirstly: Boolean,
            superCode: String?,
            perferPromocode: String?
        ) {
            activityRef.get()?.let { activity ->
                val targetActivityClass = runCatching {
                    return@runCatching NewPaymentActivity::class.java
                }.onFailure {
                    Logger.e(it) { "CashierHelper targetClass throw exception:::" }
                }.getOrElse {
                    return@getOrElse NewPaymentActivity::class.java
                }

                // These keys are the ones onCreate reads back, and createSuperVipFragment reads
                // "super_promo_code" and "paymentOfferCode". Renaming a key on one side silently
                // turns the value into null or false on the other.
                val intent = Intent(activity, targetActivityClass).apply {
                    putExtra("servicelevel", serviceLevel)
                    putExtra("paymentOfferCode", offerCode)
                    putExtra("paymentMethod", paymentMethod)
                    putExtra("paymentModel", paymentModel)
                    putExtra("paymentData", paymentData)
                    putExtra("tierData", tierData)
                    putExtra("revokeIncentive", revokeIncentive)
                    putExtra("activityCode", activityCode)
                    putExtra("from_external", fromExternal)
                    putExtra("display_svip_firstly", displaySvipFirstly)
                    putExtra("super_promo_code", superCode)
                    putExtra("promo_code", perferPromocode)
                }

                // Stores the same purchase arguments through RemindUnpaidCardHelper before the
                // screen is opened.
                RemindUnpaidCardHelper.saveUnpaidOrderBundle(
                    UnpaidOrderInfo(
                        serviceLevel = serviceLevel,
                        offerCode = offerCode,
                        paymentChoice = paymentMethod,
                        serviceLevelSkuData = paymentData,
                        tierData = tierData,
                        revokeIncentive = revokeIncentive,
                        activityCode = activityCode,
                        fromExternal = fromExternal,
                        isDisplaySvipFirstly = displaySvipFirstly,
                        superPromoCode = superCode
                    )
                )

                // "from_producer" is added only when the caller is a NewTierCarouselActivity. Any
                // exception is swallowed, which leaves the extra absent so onCreate reads false.
                try {
                    if (activity is NewTierCarouselActivity) {
                        intent.putExtra("from_producer", activity.isTsdStyle)
                    }
                } catch (e: Exception) {
                }

                // The weak reference is read again. If the caller is gone, nothing is launched and
                // PayResultDispatcher is left unchanged. The result for 1007 is the one built in
                // finish.
                activityRef.get()?.let {
                    it.startActivityForResult(intent, 1007)
                    PayResultDispatcher.getInstance().setEvernoteMode()
                }
            }
        }

        @JvmStatic
        fun applyWindowInsets(activity: NewPaymentActivity, v: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
            // onCreate turns off decor fitting, so the header background is sized to the status
            // bar height and the tabs are pushed below it. For example, a 72 px status bar gives
            // titleBg a height of 72 and the tabs a top margin of 72.
            val statusBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars())
            val navigationBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())
            val statusHeight = statusBarInsets.top

            activity.titleBg.updateLayoutParams<ViewGroup.LayoutParams> {
                height = statusHeight
            }

            activity.tabLayout.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = statusHeight
            }

            // Bottom padding is the navigation bar's bottom inset minus its top inset; a 48/0
            // inset gives 48 px. The insets are returned unconsumed, so child views still receive
            // them.
            activity.rootView.updatePadding(
                left = 0,
                top = 0,
                right = 0,
                bottom = navigationBarsInsets.bottom - navigationBarsInsets.top
            )

            return windowInsets
        }
    }

    /**
     * Used as the retain dialog's listener. It calls super.onBackPressed directly, so the A/B
     * branch in onBackPressed is not entered again.
     */
    private fun backToCarousel() {
        NewTierCarouselActivity.deleteLotteryIncentives(revokeIncentive, activityCode)
        super.onBackPressed()
    }

    fun showPaymentFinish(
        serviceLevel: ServiceLevel?,
        payedOrderInfo: PaymentOrder
    ) {
        // Skips work on a finishing activity. commitAllowingStateLoss lets the replace happen even
        // after onSaveInstanceState has run, at the cost of losing the change if the activity is
        // recreated.
        if (isFinishing)
            return

        // Only PRO gets the Pro finish fragment; every other level, including null, gets
        // PaymentFinishFragment.
        val fragment = if (serviceLevel == ServiceLevel.PRO) PaymentFinishFragmentPro() else PaymentFinishFragment()
        val args = Bundle()
        args.putSerializable("SERVICE_LEVEL", serviceLevel)
        args.putString("ORDER_NUMBER", payedOrderInfo.orderId)
        // The Chinese name is used only when a name exists and the locale is Chinese. Otherwise
        // the safe call yields the English name, or null when name is null.
        if (payedOrderInfo.name != null && LocaleUtil.isChineseLocale(resources.configuration.locale)) {
            args.putString("COMBO_NAME", payedOrderInfo.name?.cn)
        } else {
            args.putString("COMBO_NAME", payedOrderInfo.name?.en)
        }
        payedOrderInfo.period
        args.putString("COMBO_PRICE", payedOrderInfo.orderDebit)
        args.putString("TOTAL_PRICE", payedOrderInfo.orderTotal)
        // A null isRecurring is treated as not recurring.
        args.putBoolean("RECURRING", payedOrderInfo.isRecurring ?: false)
        args.putString("OFFER_CODE", offerCode)
        fragment.arguments = args
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commitAllowingStateLoss()
    }

    /**
     * Reads its codes straight from the launching intent rather than from the parsed fields, so
     * the offer code here is not normalized.
     */
    open fun createSuperVipFragment(): EvernoteFragment {
        val supercode = intent.getStringExtra("super_promo_code")
        val offercode = intent.getStringExtra("paymentOfferCode")
        val builder = PaymentArgs.PaymentArgsBuilder()
        builder.withPayTabType(OfferType.SUPER_VIP)
        builder.withOfferCode(offercode)
        builder.withPromoCode(supercode)
        return PaymentFlowUtils.createPaymentFragment(builder.build())
    }

    /**
     * Also publishes the current serviceLevel through the static
     * MineFragment.payedIntentServiceLevel.
     */
    fun onPaySuccess() {
        paySuccess = true
        MineFragment.payedIntentServiceLevel = serviceLevel
        LOGGER.debug("onPaySuccess", null)
    }

    /**
     * Uses the fields parsed in onCreate, so it returns meaningful arguments only after onCreate
     * has run.
     */
    open fun createPaymentFragment(): EvernoteFragment {
        val fragment = NewPaymentFragment()
        val args = Bundle().apply {
            putString("paymentOfferCode", offerCode)
            putSerializable("servicelevel", serviceLevel)
            putString("paymentMethod", paymentMethod)
            putParcelable("paymentData", paymentData)
            putParcelable("tierData", tierData)
        }

        fragment.arguments = args
        return fragment
    }

    /**
     * The result code is always RESULT_OK, and success is told apart only by "extra_pay_result".
     * Leaving by back press also reaches finish, so the caller then receives false unless
     * onPaySuccess ran.
     */
    override fun finish() {
        val intent = Intent()
        intent.putExtra("extra_pay_result", paySuccess)
        setResult(Activity.RESULT_OK, intent)
        super.finish()
    }

    /**
     * Only a cancelled result for request 1006 triggers a re-query of the current order; other
     * results are left to the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_CANCELED && requestCode == 1006) {
            PaymentManager.getInstance(account.accountInfo).queryCurrentOrder()
        }
    }

    override fun isPinLockable(): Boolean {
        return false
    }

    /**
     * Read in onCreate. It sets the adapter's monthly mode, the gold header theme when no level is
     * given, and the retain dialog's IS_SVIP flag.
     */
    private var displaySvipFirstly = false

    override fun onBackPressed() {
        if (fromProducer) {
            super.onBackPressed()
            return
        }

        // The plan for slot 2 chooses the exit path: PLAN_A may show the retain dialog, PLAN_B
        // shows the free-trial check, and any other plan leaves at once.
        val abTestPlan = FreeTrialHelper.getAbTestPlan(2)
        when (abTestPlan) {
            PlanType.PLAN_A -> {
                val fm = supportFragmentManager
                val serviceLevel = serviceLevel
                val isSvip = displaySvipFirstly

                val canShow = ConfigManager.getInstance().getValue("payment_retain_enable", false)

                // In svip mode the dialog is allowed whatever the level; otherwise only PLUS,
                // PREMIUM or PRO qualify. For example, a null level without svip leaves
                // hasPrivilege false, so incentives are deleted and the screen closes.
                var hasPrivilege = true
                if (!isSvip) {
                    hasPrivilege = serviceLevel == ServiceLevel.PLUS || serviceLevel == ServiceLevel.PREMIUM || serviceLevel == ServiceLevel.PRO
                }

                // Needs both the remote "payment_retain_enable" flag (default false) and the
                // privilege. When the dialog is shown, leaving is deferred to its listener, which
                // runs backToCarousel.
                if (canShow && hasPrivilege) {
                    val dialog = PaymentRetainDialog()
                    val args = Bundle()
                    args.putBoolean("IS_SVIP", isSvip)
                    if (serviceLevel != null) {
                        // The dialog receives the level under the key exactly as spelled here. A
                        // null level is omitted rather than stored.
                        args.putSerializable("SEVICE_LEVEL", serviceLevel)
                    }
                    dialog.arguments = args
                    dialog.setListener { backToCarousel() }
                    dialog.show(fm, "javaClass")
                } else {
                    NewTierCarouselActivity.deleteLotteryIncentives(revokeIncentive, activityCode)
                    super.onBackPressed()
                }
            }

            PlanType.PLAN_B -> {
                // Unlike PLAN_A, this path never calls deleteLotteryIncentives before leaving.
                FreeTrialHelper.checkShowFreeTrialView(
                    2,
                    TrialLevel(PurchaseLevel.PRO, PeriodUnit.MONTHLY),
                    "tsd_abandon",
                    0,
                    null
                )
                super.onBackPressed()
            }

            else -> super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Draws edge-to-edge with a transparent status bar. applyWindowInsets then restores
        // spacing for the bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = 0

        setContentView(R.layout.new_activity_payment)

        titleBg = findViewById(R.id.title_bg)
        tabLayout = findViewById(R.id.tab_layout)
        viewPager = findViewById(R.id.view_pager)
        // The adapter is created before the extras are parsed, because setMonthly must run before
        // it is attached to the pager.
        adapter = TierPaymentAdapter(this)

        with(intent) {
            serviceLevel = getSerializableExtra("servicelevel") as ServiceLevel?
            offerCode = getStringExtra("paymentOfferCode").run {
                if (TextUtils.isEmpty(this)) return@run this
                this?.let {
                    // drop the layout suffix and the separator before it
                    if (it.endsWith("2up")) {
                        it.substring(0, it.indexOf("2up") - 1)
                    } else if (it.endsWith("sequential_carousel")) {
                        it.substring(0, it.indexOf("sequential_carousel") - 1)
                    } else {
                        it
                    }
                }
            }
            // Tracking receives the normalized code.
            OfferTracker.track(offerCode)
            paymentMethod = getStringExtra("paymentMethod")
            paymentData = getParcelableExtra("paymentData")
            tierData = getParcelableExtra("tierData")

            revokeIncentive = getBooleanExtra("revokeIncentive", false)
            activityCode = getStringExtra("activityCode")
            fromProducer = getBooleanExtra("from_producer", false)

            displaySvipFirstly = getBooleanExtra("display_svip_firstly", false)
            adapter.setMonthly(displaySvipFirstly)
            // Setting the limit to the item count keeps every page alive, not just the neighbours
            // of the current one.
            viewPager.offscreenPageLimit = adapter.itemCount
            viewPager.adapter = this@NewPaymentActivity.adapter
        }

        findViewById<ImageView>(R.id.back_btn).apply {
            setImageDrawable(resources.getDrawable(R.drawable.ic_back_green))
            setOnClickListener {
                onBackPressed()
            }
        }

        // PLUS, PREMIUM and PRO each pick a header color and a title. PRO and the svip-first
        // fallback share the gold theme. Anything else yields 0, which the tab strategy turns into
        // empty text.
        val nameRes = when (serviceLevel) {
            ServiceLevel.PLUS -> {
                titleBg.setBackgroundColor(resources.getColor(R.color.payment_plus_title_color))
                R.string.yx_plus_account_title
            }

            ServiceLevel.PREMIUM -> {
                titleBg.setBackgroundColor(resources.getColor(R.color.payment_premium_title_color))
                R.string.yx_premium_account_title
            }

            ServiceLevel.PRO -> {
                titleBg.setBackgroundColor(resources.getColor(R.color.pro_tier_ship_gray_alpha))
                tabLayout.setTabTextColors(
                    resources.getColor(R.color.pro_light_gold),
                    resources.getColor(R.color.pro_light_gold)
                )
                // Tints the back button's drawable gold and sets it back on the same view.
                with(findViewById<ImageView>(R.id.back_btn).drawable) {
                    ColorUtil.tintDrawable(this, resources.getColor(R.color.pro_light_gold))
                    findViewById<ImageView>(R.id.back_btn).setImageDrawable(this)
                }
                R.string.yx_pro_account_title
            }

            else ->
                if (displaySvipFirstly) {
                    titleBg.setBackgroundColor(resources.getColor(R.color.pro_tier_ship_gray_alpha))
                    tabLayout.setTabTextColors(
                        resources.getColor(R.color.pro_light_gold),
                        resources.getColor(R.color.pro_light_gold)
                    )
                    with(findViewById<ImageView>(R.id.back_btn).drawable) {
                        ColorUtil.tintDrawable(this, resources.getColor(R.color.pro_light_gold))
                        findViewById<ImageView>(R.id.back_btn).setImageDrawable(this)
                    }
                    R.string.master
                } else {
                    0
                }
        }
        TabLayoutMediator(tabLayout, viewPager, object : TabLayoutMediator.TabConfigurationStrategy {
            override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                // Every tab position gets the same label.
                tab.text = if (nameRes == NOT_FOUND) "" else getString(nameRes)
            }

        }).attach()

        // Registered only after titleBg and tabLayout are bound, because the listener writes to
        // them.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { v, insets ->
            applyWindowInsets(this, v, insets)
        }

        // Non-light status bar appearance means light icons over the dark header.
        WindowInsetsControllerCompat(window, rootView).isAppearanceLightStatusBars = false

        // Restores the success flag after recreation, so a completed payment is still reported in
        // finish.
        if (savedInstanceState != null) {
            paySuccess = savedInstanceState.getBoolean("STATE_PAY_SUCCESS", false)
        }
        // One tracking event per known level. A null or other level sends nothing.
        if (serviceLevel == ServiceLevel.PLUS) {
            PaymentTracker.trackCashierEvent("show_checkout_plus", offerCode)
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            PaymentTracker.trackCashierEvent("show_checkout_premium", offerCode)
        } else if (serviceLevel == ServiceLevel.PRO) {
            PaymentTracker.trackCashierEvent("show_checkout_professional", offerCode)
        }
    }

    override fun onPause() {
        super.onPause()
        // Paired with onStart: the purchase-screen flag is raised in onStart and cleared in
        // onPause.
        GnomeEngine.getInstance().setOnPurchaseScreen(false)
    }

    override fun onResume() {
        super.onResume()

        // Runs only for auto-renew orders. The premium flag chooses between querying pending
        // orders and paid orders, on every resume.
        if (PaymentManager.getInstance(account.accountInfo).isAutoRenew) {
            if (PaymentManager.getInstance(account.accountInfo).isPremiumFlag) {
                PaymentManager.getInstance(account.accountInfo).queryOrderPending()
            } else {
                PaymentManager.getInstance(account.accountInfo).queryOrderPaid()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Written before super so it is in the bundle that onCreate restores.
        outState.putBoolean("STATE_PAY_SUCCESS", paySuccess)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        GnomeEngine.getInstance().setOnPurchaseScreen(true)
    }

}
