/*
 * Stores one pending unpaid order in preferences, decides whether a reminder card should appear,
 * and shows either a resume-payment card or a free-trial card in the given container.
 * saveUnpaidOrderBundle writes the order as Base64-encoded JSON with its creation time, and also
 * counts the orders made each day; the second one on the same day turns a trigger flag on.
 * shouldShowUnpaidCard drops the stored order once it is two hours old or the account already has
 * that level or the highest level. showRemindCard reads the trigger flag to pick a card, and
 * checks the free-trial A/B plan when the flag is on. Closing or dismissing either card removes
 * the stored order, and the free-trial card also turns the flag off.
 */
package com.evernote.payment.unpaid

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.payment.NewPaymentActivity
import com.evernote.util.AccountUtils
import com.evernote.util.Base64Util
import com.evernote.util.TimeUtils
import com.obnevio.R
import com.obnevio.abtest.ABTestId
import com.obnevio.abtest.PlanType
import com.obnevio.freetrial.FreeTrialHelper
import com.obnevio.freetrial.FreeTrialType
import com.obnevio.freetrial.PeriodUnit
import com.obnevio.freetrial.PurchaseLevel
import com.obnevio.freetrial.TrialLevel
import com.obnevio.utils.GsonUtils
import com.obnevio.utils.WithoutAccountPrefs
import com.obnevio.wxapi.PayResultDispatcher
import app.config2.ConfigManager
import logging3.Timber as Logger
import app.image.ServiceLevel
import java.lang.ref.WeakReference
import java.util.HashMap

/** 未支付成功订单支付提醒助手
 */
class RemindUnpaidCardHelper(private val mActivity: Activity,
                             private val container: ViewGroup?) {

    /**
     * Holds the last card created, so getCard can dismiss whichever card is on screen.
     */
    private var card: RemindCard? = null

    /**
     * The card is assigned before show runs, so it stays set even when show returns early on a
     * null context.
     */
    private fun showUpsellCard(activity: Activity?, unpaidOrderInfo: UnpaidOrderInfo?, isTrackShow: Boolean) {
        card = UpsellCard().also {
            it.show(activity, unpaidOrderInfo, isTrackShow)
        }
    }

    /**
     * Creates a new, unshown UpsellCard if none exists yet, so a caller can always call dismiss;
     * its dismiss still clears the stored order.
     */
    fun getCard(): RemindCard {
        return card ?: UpsellCard().also {
            card = it
        }
    }

    /**
     * With the trigger flag off, this always shows the upsell card. With it on, PLAN_A shows the
     * upsell card, PLAN_B and PLAN_C first ask whether a yearly PRO trial SKU is available, and
     * any other plan shows nothing.
     */
    fun showRemindCard(activity: Activity?, unpaidOrderInfo: UnpaidOrderInfo?, isTrackShow: Boolean) {

        // Asks FreeTrialHelper for the A/B plan using the argument 3; onUpgradeClicked passes the
        // same value.
        val planType = FreeTrialHelper.getAbTestPlan(3)
        val triggerStatusOn = isTriggerStatusOn()
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "app_router" + "showRemindUnpaidCard free_trial_enable = $triggerStatusOn planType = ${planType.name}")
        }

        if (triggerStatusOn) {
            when (planType) {
                PlanType.PLAN_A -> showUpsellCard(activity, unpaidOrderInfo, isTrackShow)
                PlanType.PLAN_B,
                PlanType.PLAN_C -> {
                    // Both trial plans check the yearly PRO level; only the trial SKU differs
                    // between them: SEVEN_DAY for PLAN_B and SEVEN_DAY_DISCOUNT for PLAN_C.
                    val trailLevel = TrialLevel(PurchaseLevel.PRO, PeriodUnit.YEARLY)
                    val skuType = if (planType == PlanType.PLAN_B) {
                        FreeTrialType.SEVEN_DAY
                    } else {
                        FreeTrialType.SEVEN_DAY_DISCOUNT
                    }
                    // Receives the availability answer. If true, it shows a free-trial card; if
                    // false, it falls back to the upsell card with the original arguments.
                    val result: (Boolean) -> Unit = {
                        if (Logger.isLoggable(4, null)) {
                            Logger.log(4, null, null, "app_router" + "showRemindUnpaidCard check free trial available = $it")
                        }
                        if (it) {
                            // setPlanType must run before the card can be clicked, because
                            // onUpgradeClicked reads the lateinit planType.
                            FreeTrialCard().let { freeTrialCard ->
                                this.card = freeTrialCard
                                freeTrialCard.setPlanType(planType)
                                freeTrialCard.show(activity)
                            }
                            // The ab_test event is sent once per test guid and user id; the
                            // preference flag under that key blocks repeat sends.
                            val guid = ABTestId.FREE_TRAIL_ORDER_TEST_ID.testGuid
                            //第一次才发送统计事件
                            if (!WithoutAccountPrefs.getBoolean(
                                    Evernote.getAppContext(),
                                    "PREF_KEY_ABTEST_TRACKED-$guid-${AccountUtils.accountManager().account.userId}",
                                    false
                                )
                            ) {
                                Tracker.trackEvent(
                                    "ab_test",
                                    guid,
                                    planType.plan, null
                                )
                                // A failure while writing the flag is swallowed, so the flag stays
                                // unset and the event can be sent again the next time.
                                runCatching {
                                    WithoutAccountPrefs.putBoolean(
                                        Evernote.getAppContext(),
                                        "PREF_KEY_ABTEST_TRACKED-$guid-${AccountUtils.accountManager().account.userId}",
                                        true
                                    )
                                }
                            }
                            // Unlike the ab_test event, this one is sent every time a free-trial
                            // card is shown.
                            Tracker.trackEvent("freetrial",
                                "saw_banner",
                                "unpaid_order",
                                null,
                                null
                            )
                        } else {
                            showUpsellCard(activity, unpaidOrderInfo, isTrackShow)
                            if (Logger.isLoggable(4, null)) {
                                Logger.log(4, null, null, "app_router" + "showRemindUnpaidCard " + "没有获取到对应试用信息")
                            }
                        }
                    }
                    // The card choice happens inside the result callback, so the card is set only
                    // when FreeTrialHelper invokes it.
                    FreeTrialHelper.checkFreeTrialSkuAvailable(trailLevel, skuType.value, result)
                }
                else -> {
                }
            }
        } else {
            showUpsellCard(activity, unpaidOrderInfo, isTrackShow)
        }
    }

    /**
     * Both card kinds share dismiss, so callers can close a card without knowing its type.
     */
    interface RemindCard {
        fun dismiss()
    }

    /**
     * Inner class, so it can use the outer container and activity.
     */
    inner class UpsellCard : RemindCard {

        private var view: View? = null

        /**
         * Inflates the card, wires the close button and the whole-card click, fills in the level
         * text, swaps it in as the container's only child, and may send a show event.
         */
        fun show(context: Context?, unpaidOrderInfo: UnpaidOrderInfo?, isTrackShow: Boolean) {
            context ?: return
            view = View.inflate(context, R.layout.remind_unpaid_card_layout, null)
            view?.findViewById<ImageView>(R.id.iv_close)?.setOnClickListener {
                onCloseClicked(unpaidOrderInfo, it)
            }
            view?.setOnClickListener {
                onAcceptClicked(it)
            }
            // Reads the stored order, not the unpaidOrderInfo argument, to build the text; the
            // argument is used only for tracking.
            val remindContent = readUnpaidOrderBundle()?.let {
                // The SVIP flag wins over serviceLevel. For example, a stored order with
                // isDisplaySvipFirstly true and serviceLevel PLUS still gets the SVIP text. A
                // level other than PRO, PREMIUM or PLUS gives null.
                val contentID = if (it.isDisplaySvipFirstly) {
                    R.string.unpaid_order_svip_text
                } else when (it.serviceLevel) {
                    ServiceLevel.PRO -> {
                        R.string.unpaid_order_pro_text
                    }
                    ServiceLevel.PREMIUM -> {
                        R.string.unpaid_order_premium_text
                    }
                    ServiceLevel.PLUS -> {
                        R.string.unpaid_order_plus_text
                    }
                    else -> null
                }
                // The tip string is used as a format pattern, and the chosen level string fills
                // its placeholder.
                contentID?.let { id ->
                    val tip = Evernote.getAppContext().getString(R.string.unpaid_order_to_pay_tip)
                    tip.format(Evernote.getAppContext().getString(id))
                }
            }
            // If there is no stored order or no matching level, the layout's own text stays.
            if (!remindContent.isNullOrEmpty()) {
                view?.findViewById<TextView>(R.id.tv_unpaid_remind)?.text = remindContent
            }
            // Clears the container first, so only one card is ever shown in it.
            container?.removeAllViews()
            container?.addView(view)

            // The show event is sent once per stored order; saveUnpaidOrderBundle resets the flag
            // each time a new order is written.
            if (isTrackShow && !isTrackShown()) {
                trackEvent("show_upsell", unpaidOrderInfo)
                setTrackShown(true)
            }
        }

        /**
         * Removes the stored order as well as the view, so shouldShowUnpaidCard returns false
         * until another order is saved.
         */
        override fun dismiss() {
            removeUnpaidOrderInSp()
            container?.removeView(view)
        }

        /**
         * Same clean-up as dismiss, plus a dismissed_upsell event sent with the order passed to
         * show.
         */
        private fun onCloseClicked(unpaidOrderInfo: UnpaidOrderInfo?, view: View) {
            removeUnpaidOrderInSp()
            container?.removeView(this.view)
            trackEvent("dismissed_upsell", unpaidOrderInfo)
        }

        /**
         * Reopens payment with the stored order's fields as intent extras. It does nothing if no
         * order is stored or the activity is destroyed.
         */
        fun onAcceptClicked(view: View) {

            val unpaidOrderInfo = readUnpaidOrderBundle()
            if (unpaidOrderInfo == null || mActivity.isDestroyed) return
            // Runs before the extras are read, so the intent carries the updated cashier type.
            unpaidOrderInfo.updateCashierType()
            val targetClass = runCatching {
                NewPaymentActivity::class.java
            }.onFailure {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "CashierHelper targetClass throw exception:::$it")
                }
            }.getOrDefault(NewPaymentActivity::class.java)
            val intent = Intent(mActivity, targetClass)
            // The offer code is forced here, so the re-saved order and the intent both carry it.
            unpaidOrderInfo.offerCode = "unpaid_order"
            intent.putExtra("servicelevel", unpaidOrderInfo.serviceLevel)
            intent.putExtra("paymentOfferCode", unpaidOrderInfo.offerCode)
            intent.putExtra("paymentMethod", unpaidOrderInfo.paymentChoice)
            intent.putExtra("paymentData", unpaidOrderInfo.serviceLevelSkuData)
            intent.putExtra("revokeIncentive", unpaidOrderInfo.revokeIncentive)
            intent.putExtra("activityCode", unpaidOrderInfo.activityCode)
            intent.putExtra("from_external", unpaidOrderInfo.fromExternal)
            intent.putExtra("display_svip_firstly", unpaidOrderInfo.isDisplaySvipFirstly)
            intent.putExtra("tierData", unpaidOrderInfo.tierData)
            intent.putExtra("super_promo_code", unpaidOrderInfo.superPromoCode)
            // Re-saving runs the full save path again. It bumps the daily trigger count, can turn
            // the trigger flag on, refreshes the creation time and clears the tracked-shown flag.
            saveUnpaidOrderBundle(unpaidOrderInfo)
            // The payment screen is started for a result with RC_START_NEW_PAYMENT, and the pay
            // result dispatcher's mode is set right after launch.
            WeakReference(mActivity).get()?.let {
                it.startActivityForResult(intent, RC_START_NEW_PAYMENT)
                PayResultDispatcher.getInstance().setEvernoteMode()
            }
            // Sent after the launch attempt, including when the WeakReference yields nothing.
            trackEvent("accepted_upsell", unpaidOrderInfo)
        }
    }

    /**
     * Shown only while the trigger flag is on and the trial SKU check succeeded.
     */
    inner class FreeTrialCard : RemindCard {
        private var view: View? = null
        /**
         * lateinit, so reading it before setPlanType throws.
         */
        private lateinit var planType: PlanType

        fun show(context: Context?) {
            context ?: return
            view = View.inflate(context, R.layout.remind_free_trial_card_layout, null)
            view?.findViewById<ImageView>(R.id.iv_close)?.setOnClickListener {
                onCloseClicked()
            }
            view?.setOnClickListener {
                onUpgradeClicked(it)
            }
            container?.removeAllViews()
            container?.addView(view)
        }

        fun setPlanType(planType: PlanType) {
            this.planType = planType
        }

        /**
         * Turns the trigger flag off, so the next showRemindCard falls back to the upsell card
         * unless a later save turns it on again.
         */
        override fun dismiss() {
            writeTriggerStatus(false)
            removeUnpaidOrderInSp()
            container?.removeView(view)
        }

        /**
         * Same clean-up as dismiss, but no event is tracked.
         */
        private fun onCloseClicked() {
            writeTriggerStatus(false)
            removeUnpaidOrderInSp()
            container?.removeView(view)
        }

        /**
         * Maps the plan to a trial SKU: PLAN_B gives SEVEN_DAY, PLAN_C gives SEVEN_DAY_DISCOUNT,
         * and any other plan gives THREE_DAY. It then hands off with the same level that
         * showRemindCard checked.
         */
        fun onUpgradeClicked(view: View) {
            val skuLevel = TrialLevel(PurchaseLevel.PRO, PeriodUnit.YEARLY)
            val trialType = when (planType) {
                PlanType.PLAN_B -> {
                    FreeTrialType.SEVEN_DAY.value
                }
                PlanType.PLAN_C -> {
                    FreeTrialType.SEVEN_DAY_DISCOUNT.value
                }
                else -> {
                    FreeTrialType.THREE_DAY.value
                }
            }
            // The handler gets this card, so the trial flow that follows can act on it.
            FreeTrialHelper.checkShowFreeTrialView(3, skuLevel, "unpaid_order", trialType, FreeTrialResultHandler(this@FreeTrialCard))
        }
    }

    companion object {

        private const val RC_START_NEW_PAYMENT = 0x3ef

        /**
         * Each key builder appends the user id when an account exists, so each signed-in user gets
         * separate preference entries.
         */
        private fun bundleKey(): String {
            var access2 = ""
            if (AccountUtils.accountManager().hasAccount()) {
                access2 = AccountUtils.accountManager().account.userId.toString()
            }
            return "unpaid_order_bundle_new_$access2"
        }

        private fun bundleTrackKey(): String {
            var access2 = ""
            if (AccountUtils.accountManager().hasAccount()) {
                access2 = AccountUtils.accountManager().account.userId.toString()
            }
            return "unpaid_order_bundle_new_track_$access2"
        }

        private fun generateTimeKey(): String {
            var access2 = ""
            if (AccountUtils.accountManager().hasAccount()) {
                access2 = AccountUtils.accountManager().account.userId.toString()
            }
            return "unpaid_order_generate_time_$access2"
        }

        private fun triggerTimesKey(): String {
            var access2 = ""
            if (AccountUtils.accountManager().hasAccount()) {
                access2 = AccountUtils.accountManager().account.userId.toString()
            }
            return "unpaid_order_generate_time_trigger_times_times_$access2"
        }

        private fun triggerTimeKey(): String {
            var access2 = ""
            if (AccountUtils.accountManager().hasAccount()) {
                access2 = AccountUtils.accountManager().account.userId.toString()
            }
            return "unpaid_order_generate_time_trigger_times_trigger_times_time_$access2"
        }


        private fun triggerStatusKey(): String {
            var access2 = ""
            if (AccountUtils.accountManager().hasAccount()) {
                access2 = AccountUtils.accountManager().account.userId.toString()
            }
            return "unpaid_order_generate_time_trigger_times_status_$access2"
        }


        /**
         * 存活时长
         */
        private const val ALIVE_TIME_MS = 2 * 60 * 60 * 1000L

        /**
         * Defaults to false when the flag was never written, which makes showRemindCard show the
         * upsell card.
         */
        private fun isTriggerStatusOn(): Boolean {
            return WithoutAccountPrefs.getBoolean(Evernote.getAppContext(), triggerStatusKey(), false)
        }

        /**
         * Does nothing for a null order. The tier follows the same priority as the card text (SVIP
         * flag first, then PRO, PREMIUM, PLUS), and only non-null values go into the params.
         */
        private fun trackEvent(action: String, unpaidOrderInfo: UnpaidOrderInfo?) {
            unpaidOrderInfo?.also {

                val promotionCode = it.superPromoCode
                val category = when {
                    unpaidOrderInfo.isDisplaySvipFirstly -> {
                        "svip"
                    }
                    it.serviceLevel == ServiceLevel.PRO -> {
                        "professional"
                    }
                    it.serviceLevel == ServiceLevel.PREMIUM -> {
                        "premium"
                    }
                    it.serviceLevel == ServiceLevel.PLUS -> {
                        "plus"
                    }
                    else -> null
                }

                // Takes the yearly SKU's real price for both payment channels, stored as strings;
                // it is null when any link in the chain is missing.
                val annualPrice = it.serviceLevelSkuData?.recurring?.yearSku?.realPrice?.let { realPrice ->
                    Pair(realPrice.wxpay.toString(), realPrice.alipay.toString())
                }
                val params = HashMap<String, String>()
                category?.also { category ->
                    params["tier"] = category
                }
                promotionCode?.also { promotionCode ->
                    params["promo_code"] = promotionCode
                }
                annualPrice?.also { annualPrice ->
                    params["price_wechat"] = annualPrice.first
                    params["price_alipay"] = annualPrice.second
                }
                Tracker.trackEvent("commerce",
                    action,
                    "unpaid_order",
                    null,
                    params
                )
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "app_router" + "【RemindUnpaidCardHelper】trackEvent action:${action} category:${category} annual_price:$annualPrice promotionCode:$promotionCode")
                }
            }
        }

        /**
         * Removes the order and its creation time together but leaves the daily count and trigger
         * flag alone. Failures are only logged.
         */
        fun removeUnpaidOrderInSp() {
            runCatching {
                WithoutAccountPrefs.remove(Evernote.getAppContext(), bundleKey())
                WithoutAccountPrefs.remove(Evernote.getAppContext(), generateTimeKey())
            }.onFailure {
                if (Logger.isLoggable(5, null)) {
                    Logger.log(5, null, it, "RemindUnpaidCardHelper removeUnpaidOrderInSp onFailure")
                }
            }
        }

        /**
         * Write failures are ignored, which leaves the previous value in place.
         */
        fun setTrackShown(shown: Boolean) {
            runCatching {
                WithoutAccountPrefs.putBoolean(Evernote.getAppContext(), bundleTrackKey(), shown)
            }
        }

        fun isTrackShown(): Boolean {
            return WithoutAccountPrefs.getBoolean(Evernote.getAppContext(), bundleTrackKey(), false)

        }

        /**
         * The remote config entry defaults to false, so the feature stays off unless the config
         * enables it.
         */
        private fun isEntranceDisabled(): Boolean {
            return !(ConfigManager.getInstance().getValue("unpaid_order_entrance_enable", false) as Boolean)
        }

        /**
         * The first value says whether to show a card. The second is the stored order, which is
         * null only when the feature is off, nobody is signed in or no order is stored. Every
         * later false still returns the order.
         */
        fun shouldShowUnpaidCard(): Pair<Boolean, UnpaidOrderInfo?> {
            if (isEntranceDisabled()) return false to null
            if (!AccountUtils.accountManager().hasAccount()) return false to null
            val startTime = System.currentTimeMillis()
            // Reads the time before the account checks, so the age test uses the moment the call
            // began.
            val unpaidOrderInfo = readUnpaidOrderBundle() ?: return false to null

            AccountUtils.defaultAccount().info().also { account ->
                if (account.isHighestLevel()) {
                    removeUnpaidOrderInSp()
                    return false to unpaidOrderInfo
                }
                //上次触发召回时间判断
                if (startTime - WithoutAccountPrefs.getLong(Evernote.getAppContext(), generateTimeKey(), 0) >= ALIVE_TIME_MS) {
                    // Example: saved at 10:00 and checked at 12:30 gives 9,000,000 ms, which is at
                    // least ALIVE_TIME_MS (7,200,000), so the order is removed and the trigger
                    // flag turned off.
                    removeUnpaidOrderInSp()
                    writeTriggerStatus(false)
                    return false to unpaidOrderInfo
                }
                val dLevel = account.serviceLevel
                val targetLevel = unpaidOrderInfo.serviceLevel
                // Compares level values. If the account already has a value equal to or above the
                // order's target, the purchase is treated as done. A null target skips this check.
                if (targetLevel != null && dLevel.value >= targetLevel.value) {
                    removeUnpaidOrderInSp()
                    return false to unpaidOrderInfo
                }
            }
            // Reached only when the order is under two hours old and the account is below both the
            // target and the highest level.
            return true to unpaidOrderInfo
        }

        /**
         * Counts the order for the day first, then returns early if the account needs no upgrade
         * or the stored order should be kept. Otherwise it writes the order.
         */
        fun saveUnpaidOrderBundle(info: UnpaidOrderInfo) {
            if (isEntranceDisabled()) return
            //首次或者本次不为同日，则为1
            var triggerTimes = 1
            // Both values default to 0 when never written, so the first save ever takes the
            // not-same-day branch.
            val triggerTime = WithoutAccountPrefs.getLong(Evernote.getAppContext(), triggerTimeKey(), 0)
            val times = WithoutAccountPrefs.getInt(Evernote.getAppContext(), triggerTimesKey(), 0)
            // Example: the first save today gives 1 and the flag off; the second gives 2 and the
            // flag on; the third gives 3 and leaves the flag on.
            if (TimeUtils.isSameDay(triggerTime)) {
                triggerTimes = times + 1
                //一天两次以上，状态置为true
                if (triggerTimes == 2) {
                    writeTriggerStatus(true)
                }
            } else {
                // The first order on a new day turns the flag off, even if the previous day had
                // reached two.
                writeTriggerStatus(false)
            }
            //记录今日次数
            WithoutAccountPrefs.putInt(Evernote.getAppContext(), triggerTimesKey(), triggerTimes)
            //记录生成订单时间
            WithoutAccountPrefs.putLong(Evernote.getAppContext(), triggerTimeKey(), System.currentTimeMillis())

            // The timestamp saved under generateTimeKey, which shouldShowUnpaidCard uses for the
            // two-hour limit.
            val tag = System.currentTimeMillis()
            var targetLevel: ServiceLevel? = null
            // These checks come after the counting above, so an order that is not stored still
            // counts toward today's total. With no account, targetLevel stays null.
            if (AccountUtils.accountManager().hasAccount()) {
                val account = AccountUtils.accountManager().account
                if (account.info().isHighestLevel()) {
                    return
                }
                targetLevel = info.serviceLevel
                if (targetLevel != null) {
                    val dLevel = account.info().serviceLevel
                    if (dLevel.value >= targetLevel.value) {
                        return
                    }
                }
            }

            // An existing order can block the new one. The new order is refused if the old one
            // shows SVIP first and the new one does not, or if the old level is strictly higher.
            // An equal level replaces the old order.
            val oldInfo = readUnpaidOrderBundle()
            if (oldInfo != null) {
                if (oldInfo.isDisplaySvipFirstly && !info.isDisplaySvipFirstly) return
                val serviceLevel = oldInfo.serviceLevel
                if (serviceLevel != null && targetLevel != null && serviceLevel.value > targetLevel.value) return
            }

            // Overwrites any previous order, and readUnpaidOrderBundle reverses this encoding.
            val encoded = Base64Util.encodeBase64(GsonUtils.toJson(info))
            WithoutAccountPrefs.putString(Evernote.getAppContext(), bundleKey(), encoded)
            WithoutAccountPrefs.putLong(Evernote.getAppContext(), generateTimeKey(), tag)
            // Resetting the flag lets UpsellCard.show send its show event again for the new order.
            setTrackShown(false)
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "app_router" + "【RemindUnpaidCardHelper】writeUnpaidOrderBundleInSp ServiceLevel:${info.serviceLevel};IsDisplay4SuperVIP:${info.isDisplaySvipFirstly}")
            }
        }

        /**
         * Returns null when nothing is stored, when the decoded text is empty, or when decoding or
         * JSON parsing throws.
         */
        private fun readUnpaidOrderBundle(): UnpaidOrderInfo? {
            return try {
                val decoded = WithoutAccountPrefs.getString(Evernote.getAppContext(), bundleKey(), "")
                if (decoded.isNullOrEmpty()) null
                else {
                    val decompressed = Base64Util.decodeBase64(decoded)
                    if (decompressed.isNullOrEmpty()) null
                    else GsonUtils.fromJson(decompressed, UnpaidOrderInfo::class.java)
                }
            } catch (e: Throwable) {
                if (Logger.isLoggable(5, null)) {
                    Logger.log(5, null, e, "RemindUnpaidCardHelper readUnpaidOrderBundleFromSp onFailure")
                }
                null
            }
        }

        /**
         * Read by isTriggerStatusOn; it is set by saveUnpaidOrderBundle and cleared by expiry, a
         * new day, and FreeTrialCard closing.
         */
        private fun writeTriggerStatus(status: Boolean) {
            WithoutAccountPrefs.putBoolean(Evernote.getAppContext(), triggerStatusKey(), status)
        }

    }

}
