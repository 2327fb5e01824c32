/*
 * Decides whether the user should see an AI upgrade paywall and, if so, builds and shows it. Every
 * public show* method except showAiFilePageExceedLimitPayWall first checks an account gate and
 * returns early when no paywall is wanted. Otherwise it calls showPayWallDialog with a
 * PayWallFeature, offer and promo codes, an event label and a tracking category. showPayWallDialog
 * picks header texts, colours and feature lists for that feature and fills an
 * ABTestPayWallDialog.Builder. It wires callbacks that open the tier carousel or the multi-tab
 * payment screen, shows the dialog and keeps a weak reference to it in shownPayWall, which
 * isPayWallShowing reads. Smart Context uses the separate PayWallDialog builder instead.
 */
package com.obnevio.paywall.dialog

import android.app.Activity
import androidx.fragment.app.FragmentManager
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.messages.InterstitialActivity
import com.evernote.messages.freetrial.FreeTrialInterstitialActivity
import com.evernote.paymentNew.MultiTabPaymentActivity
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.util.AccountUtils.accountManager
import com.evernote.util.AccountUtils.features
import com.evernote.util.FeatureGate
import com.obnevio.R
import com.obnevio.abtest.PlanType
import com.obnevio.paywall.model.FeatureInfo
import java.util.ArrayList
import logging3.Timber as Logger
import offer.OfferType
import app.payment3.PaymentArgs
import app.image.ServiceLevel

/**
 * AI 相关付费墙的展示与跳转
 */
object AiPayWallHelper {

    /** The AI paywall shown last, held weakly so a closed screen can go. */
    private var shownPayWall: java.lang.ref.WeakReference<ABTestPayWallDialog>? = null

    /** True while the AI paywall shown last is still on screen (added and not being removed). */
    @JvmStatic
    fun isPayWallShowing(): Boolean = shownPayWall?.get()?.let { it.isAdded && !it.isRemoving } == true

    /**
     * Appends the same four AI items, in a fixed order, at the front of the primary list for
     * DEEP_SEARCH, the super-VIP group and OCR/SCAN_CARD. Strings come from the application
     * context rather than the caller's activity, so the activity can be gone when this runs. Each
     * call adds four more entries, so calling it twice on one list duplicates them.
     */
    private fun addAiFeatures(dataList: ArrayList<FeatureInfo>) {
        val context = Evernote.getAppContext()
        // Only the entries added here use the five-argument FeatureInfo form, with true and
        // FeatureChannel.AI. Entries added in showPayWallDialog use the three-argument form.
        dataList.add(FeatureInfo(
            R.drawable.ic_ai_feature0, context.getString(R.string.ai_feature_dialog_feature0_title),
            context.getString(R.string.ai_feature_dialog_feature0_desc), true, FeatureInfo.FeatureChannel.AI
        ))
        dataList.add(FeatureInfo(
            R.drawable.ic_ai_feature_file_ana, context.getString(R.string.ai_feature_dialog_feature_title_file_analysis),
            context.getString(R.string.ai_feature_dialog_feature_desc_file_analysis),
            true,
            FeatureInfo.FeatureChannel.AI
        ))
        dataList.add(FeatureInfo(
            R.drawable.ic_ai_feature_menu_list, context.getString(R.string.ai_feature_dialog_feature_title_todo_list),
            context.getString(R.string.ai_feature_dialog_feature_desc_todo_list),
            true,
            FeatureInfo.FeatureChannel.AI
        ))
        dataList.add(FeatureInfo(
            R.drawable.ic_ai_feature_create_task, context.getString(R.string.ai_feature_dialog_feature_title_create_task),
            context.getString(R.string.ai_feature_dialog_feature_desc_create_task),
            true,
            FeatureInfo.FeatureChannel.AI
        ))
    }

    /**
     * 如果当前 Activity 存在且未结束、未销毁，就执行 [block]，否则不操作。
     */
    private fun Activity?.runIfAlive(block: (Activity) -> Unit) {
        // A null receiver, or an activity that is finishing or destroyed, makes this a silent
        // no-op. Callers get no signal that nothing was launched.
        if (this != null && !isFinishing && !isDestroyed) {
            block(this)
        }
    }

    /**
     * Only these six features count as AI types here. The result changes three things in
     * showPayWallDialog: whether the sub-operation (offer payment) button is wired, whether PLAN_C
     * is set, and the isCoverOpen flag passed to startTierCarousel. GRAPH, SMART_TAG, OCR,
     * DEEP_SEARCH and AI_FILE_PAGE_EXCEED_LIMIT are not in the set.
     */
    private fun isAiFeatureType(d: PayWallFeature): Boolean {
        return d == PayWallFeature.FILE_ANALYSIS
                || d == PayWallFeature.CREATE_TASK
                || d == PayWallFeature.CREATE_TODO_LIST
                || d == PayWallFeature.AI_ASSISTANT
                || d == PayWallFeature.AI_ASSISTANT_PROMPT
                || d == PayWallFeature.AI_TALK_NOTES
    }

    /**
     * PremiumCarouselLauncher is built from the same non-null activity and both codes, and is
     * passed to runIfAlive as the block. It is invoked only when the activity is still alive. A
     * null activity skips both the construction and the call.
     */
    fun openAiPackPayWall(activity: Activity?, offerCode: String?, promoCode: String? = null) {
        activity?.let { it.runIfAlive(PremiumCarouselLauncher(it, offerCode, promoCode)) }
    }

    /**
     * The category is derived from the current account's type and is read again on every call. The
     * Smart Context dialog uses it for its Tracker events, and the deep-search path passes it into
     * showPayWallDialog.
     */
    fun currentTrackingId(): String = Tracker.getCategory(accountManager().account.accountType)

    /**
     * Picks which NewTierCarouselActivity intent to start and at which service level, then starts
     * it from the given activity. This method does not check whether the activity is alive.
     */
    private fun startTierCarousel(
        type: PayWallFeature,
        activity: Activity,
        offerCode: String?,
        promoCode: String?,
        isCoverOpen: Boolean
    ) {
        // GRAPH, GRAPH_BIDI, SMART_TAG and SMART_DIGEST always get the promo-code intent, whatever
        // isCoverOpen says.
        val isGraph = type == PayWallFeature.GRAPH || type == PayWallFeature.GRAPH_BIDI || type == PayWallFeature.SMART_TAG || type == PayWallFeature.SMART_DIGEST
        // Only DEEP_SEARCH asks for PREMIUM. For example, OCR resolves to PRO.
        val tier = if (type == PayWallFeature.DEEP_SEARCH) ServiceLevel.PREMIUM else ServiceLevel.PRO
        val act = activity
        val account = accountManager().account
        // Worked cases: opened from onDialogShow, OCR is not an AI type, so isCoverOpen is false.
        // It is also not a graph type, so it gets newOpaqueCommerceIntent at PRO. DEEP_SEARCH
        // takes the same intent at PREMIUM. SMART_TAG gets createOpaqueIntentWithPromoCode because
        // isGraph is true. Any call from onSecondaryClick passes true and always gets
        // createOpaqueIntentWithPromoCode.
        act.startActivity(
            if (isCoverOpen || isGraph) NewTierCarouselActivity.createOpaqueIntentWithPromoCode(
                account,
                act,
                true,
                tier,
                offerCode,
                promoCode
            )
            else NewTierCarouselActivity.newOpaqueCommerceIntent(
                account,
                act,
                true,
                tier,
                offerCode,
                promoCode,
                promoCode
            )
        )
    }

    private fun logPayWall(msg: String) {
        // The isLoggable check comes before the concatenation, so the message string is built only
        // when level 4 is enabled.
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "【AiPackPayWallController】 " + msg)
        }
    }

    /**
     * @return Boolean 为 true 时不调起付费墙
     */
    fun shouldSuppressPayWall(): Boolean {
        // Either condition hides the paywall. A super-VIP account is suppressed even when its
        // service level is not above BASIC, and any level above BASIC is suppressed even without
        // super-VIP.
        return com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isSuperVip() || isPaidUser()
    }

    /**
     * @return Boolean 判断是否是付费用户
     */
    fun isPaidUser(): Boolean {
        // Compares the numeric values of the levels. Only a level strictly above BASIC counts, so
        // BASIC itself returns false.
        return accountManager().account.accountInfo.serviceLevel.value > ServiceLevel.BASIC.value
    }

    /**
     * Opens the multi-tab payment screen with two tabs in this order: AI_PACK, then SUPER_VIP.
     * Both tabs carry the same offerCode. A null or dead activity does nothing.
     */
    fun startOfferPayment(activity: Activity?, offerCode: String) {
        if (activity != null) {
            activity.runIfAlive {
                // The array is spread with * into the vararg parameter, so each PaymentArgs
                // becomes its own tab argument.
                MultiTabPaymentActivity.startPayment(
                    it,
                    *arrayOf(
                        PaymentArgs.PaymentArgsBuilder()
                            .withPayTabType(OfferType.AI_PACK)
                            .withOfferCode(offerCode)
                            .build(),
                        PaymentArgs.PaymentArgsBuilder()
                            .withPayTabType(OfferType.SUPER_VIP)
                            .withOfferCode(offerCode)
                            .build()
                    )
                )
            }
        }
    }

    /**
     * 为 true 时不展示 deep search 付费墙
     */
    fun shouldShowDeepSearchPayWall(): Boolean {
        // For accounts where isChinaAccount() is true, three more conditions can suppress the
        // deep-search paywall: a paid or super-VIP user, a restricted account, or the flag
        // canShowDeepSearchPayWall being false. Any one of them returns true.
        if (com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount()) {
            return shouldSuppressPayWall() || isLimitedAccount() || !accountManager().account.accountInfo.canShowDeepSearchPayWall()
        }
        // For other accounts, only the canShowDeepSearchPayWall flag decides. Paid status and
        // restriction are not consulted.
        return !accountManager().account.accountInfo.canShowDeepSearchPayWall()
    }

    /**
     * Smart Context 功能是否可用
     */
    fun isSmartContextEnabled(): Boolean {
        // Asks the feature gate about CONTEXT using the application context and the current
        // account. The result is showSmartContextConcernDismiss's gate: true means the paywall is
        // skipped.
        return features().canUseFeature(
            Evernote.getAppContext(),
            FeatureGate.FeatureType.CONTEXT,
            accountManager().account,
        )
    }

    /**
     * 是否为受限账号
     */
    fun isLimitedAccount(): Boolean = accountManager().account.accountInfo.isRestrictedUser()

    /**
     * AI 场景次数受限时展示付费墙
     */
    fun showAiScenesLimitPayWall(activity: Activity, manager: FragmentManager) {
        // Returns before any Tracker event or dialog when the account already has AI scenes
        // access.
        if (accountManager().account.accountInfo.hasAiScenesAccess()) {
            return
        }
        // This passes an empty promo code, not null, and uses the fixed category string given
        // here. AI_ASSISTANT_PROMPT is an AI type but is excluded from the sub-operation wiring,
        // so this dialog gets no offer-payment button.
        showPayWallDialog(
            PayWallFeature.AI_ASSISTANT_PROMPT,
            activity,
            manager,
            "ai_scenes_limit",
            "",
            "ai_scenes_limit",
            "yx_ai"
        )
    }

    /**
     * AI 文件页数超限时展示付费墙
     */
    fun showAiFilePageExceedLimitPayWall(activity: Activity, manager: FragmentManager): Boolean {
        // No account gate here, so the dialog appears even for paid users.
        // AI_FILE_PAGE_EXCEED_LIMIT has no branch in the feature-list when, so both lists stay
        // empty and featureDialogIcon stays -1.
        showPayWallDialog(
            PayWallFeature.AI_FILE_PAGE_EXCEED_LIMIT,
            activity,
            manager,
            "ai_filesize",
            "",
            "ai_filesize",
            "yx_ai"
        )
        // Always true, because the dialog is shown unconditionally above.
        return true
    }

    /**
     * @param activity Activity
     * @param manager FragmentManager
     * @param eventLabel String
     */
    fun showDeepSearchPayWallDefault(activity: Activity?, manager: FragmentManager, eventLabel: String) {
        // Passes eventLabel as both the event label and the offer code, with no promo code. The
        // Boolean result is dropped.
        showDeepSearchConcern(activity, manager, eventLabel, eventLabel, null)
    }

    fun showDeepSearchConcern(
        activity: Activity?,
        manager: FragmentManager,
        eventLabel: String,
        offerCode: String?,
        promoCode: String?
    ): Boolean {
        // Delegates with onDismiss left at its null default.
        return showDeepSearchConcernDismiss(
            activity,
            manager,
            eventLabel,
            offerCode,
            promoCode,
        )
    }

    fun showDeepSearchConcernDismiss(
        activity: Activity?,
        manager: FragmentManager,
        eventLabel: String,
        offerCode: String?,
        promoCode: String?,
        onDismiss: (() -> Unit)? = null,
    ): Boolean {
        // shouldShowDeepSearchPayWall returns true when the paywall must be hidden, so a true
        // result here means no dialog and a false return.
        if (shouldShowDeepSearchPayWall()) {
            return false
        }
        logPayWall("showDeepSearchConcernDismiss")
        // Once the gate passes, the method returns true even when activity is null and no dialog
        // was shown.
        if (activity != null) {
            // A null or empty offerCode falls back to "deep_search". For example, null becomes
            // "deep_search", while "abc" stays "abc". The category is the account-type tracking id
            // rather than a fixed string.
            showPayWallDialog(
                PayWallFeature.DEEP_SEARCH,
                activity,
                manager,
                offerCode.takeIf { code -> !code.isNullOrEmpty() } ?: "deep_search",
                promoCode,
                eventLabel,
                currentTrackingId(),
                onDismiss = onDismiss
            )
        }
        return true
    }

    /**
     * Launches the AI pack container with a fixed context string, and only while the activity is
     * alive.
     */
    fun showAiPackContainer(activity: Activity?) {
        activity?.runIfAlive {
            AiPackPayWallContainerActivity.launch(it, "ctxt_docsearch_dialog_attach")
        }
    }

    /**
     * Builds and shows the ABTestPayWallDialog for one feature. The first when sets the header and
     * unlock-button look. The second when fills the feature lists. The builder then gets those
     * values plus click callbacks. Each callback captures activity, offerCode, promoCode,
     * eventLabel and category, so they must stay valid for as long as the dialog can be clicked.
     */
    fun showPayWallDialog(
        type: PayWallFeature, activity: Activity, manager: FragmentManager,
        offerCode: String? = null, promoCode: String? = null,
        eventLabel: String, category: String,
        trialMode: Boolean = false,
        subOperationText: String? = null,
        onDismiss: (() -> Unit)? = null
    ) {
        // The -1 and empty-string defaults are what the builder receives for any feature that no
        // branch below fills in.
        var logoId = -1
        var title = ""
        var subTitle = ""
        var checkFeatureDesc = ""
        var unLockBgColor = -1
        // ic_paywall_upgrade remains only for AI_TALK_NOTES, which sets no icon of its own. Every
        // other listed branch either overrides it or, in the else branch, clears it to -1.
        var unLockIcon = R.drawable.ic_paywall_upgrade
        var unLockTitle = ""
        var unLockDesc = ""
        var unLockTextColor = -1
        // Among the listed branches, only DEEP_SEARCH uses the green unlock background with white
        // text. The others use the dark background with light text.
        when (type) {
            PayWallFeature.DEEP_SEARCH -> {
                logoId = R.drawable.ic_paywall_ai_deep_search_logo
                title = activity.getString(R.string.ab_test_ai_paywall_deep_search_title)
                subTitle =
                    activity.getString(R.string.ab_test_ai_paywall_deep_search_desc)
                unLockBgColor = R.color.yxcommon_day_00b548
                checkFeatureDesc = activity.getString(R.string.ab_test_ai_paywall_check_feature_pre)
                unLockTitle =
                    activity.getString(
                        R.string.ab_test_ai_paywall_deep_search_unlock_title
                    )
                unLockDesc = activity.getString(R.string.ab_test_ai_paywall_unlock_pre)
                unLockTextColor = R.color.yxcommon_day_ffffff
            }

            PayWallFeature.GRAPH -> {
                logoId = R.drawable.ic_paywall_ai_graph_logo
                title = activity.getString(R.string.ab_test_ai_paywall_graph_title)
                subTitle =
                    activity.getString(R.string.ab_test_ai_paywall_graph_desc)
                unLockBgColor = R.color.yxcommon_day_3a3544
                checkFeatureDesc =
                    activity.getString(R.string.ab_test_ai_paywall_check_feature_super_vip)
                unLockTitle =
                    activity.getString(
                        R.string.ab_test_ai_paywall_graph_unlock_title
                    )
                unLockDesc = activity.getString(R.string.ab_test_ai_paywall_unlock_super_vip)
                unLockIcon = R.drawable.ic_paywall_list_upgrade
                unLockTextColor = R.color.yxcommon_day_ffe7c3
            }

            PayWallFeature.GRAPH_BIDI -> {
                logoId = R.drawable.ic_paywall_ai_graph_bidi_logo
                title = activity.getString(R.string.ab_test_ai_paywall_graph_bidi_title)
                subTitle =
                    activity.getString(R.string.ab_test_ai_paywall_graph__bidi_desc)
                unLockBgColor = R.color.yxcommon_day_3a3544
                checkFeatureDesc =
                    activity.getString(R.string.ab_test_ai_paywall_check_feature_super_vip)
                unLockTitle =
                    activity.getString(
                        R.string.ab_test_ai_paywall_graph_bidi_unlock_title
                    )
                unLockDesc = activity.getString(R.string.ab_test_ai_paywall_unlock_super_vip)
                unLockIcon = R.drawable.ic_paywall_list_upgrade
                unLockTextColor = R.color.yxcommon_day_ffe7c3
            }

            PayWallFeature.SMART_TAG -> {
                logoId = R.drawable.ic_paywall_ai_smart_tag_logo
                title = activity.getString(R.string.ab_test_ai_paywall_smart_tag_title)
                subTitle =
                    activity.getString(R.string.ab_test_ai_paywall_smart_tag_desc)
                unLockBgColor = R.color.yxcommon_day_3a3544
                checkFeatureDesc =
                    activity.getString(R.string.ab_test_ai_paywall_check_feature_super_vip)
                unLockTitle =
                    activity.getString(
                        R.string.ab_test_ai_paywall_smart_tag_unlock_title
                    )
                unLockDesc = activity.getString(R.string.ab_test_ai_paywall_unlock_super_vip)
                unLockIcon = R.drawable.ic_paywall_list_upgrade
                unLockTextColor = R.color.yxcommon_day_ffe7c3
            }

            PayWallFeature.SMART_DIGEST -> {
                logoId = R.drawable.ic_paywall_ai_smart_diagest_logo
                title = activity.getString(R.string.ab_test_ai_paywall_smart_digest_title)
                subTitle =
                    activity.getString(R.string.ab_test_ai_paywall_smart_digest_desc)
                unLockBgColor = R.color.yxcommon_day_3a3544
                checkFeatureDesc =
                    activity.getString(R.string.ab_test_ai_paywall_check_feature_super_vip)
                unLockTitle =
                    activity.getString(
                        R.string.ab_test_ai_paywall_smart_digest_unlock_title
                    )
                unLockDesc = activity.getString(R.string.ab_test_ai_paywall_unlock_super_vip)
                unLockIcon = R.drawable.ic_paywall_list_upgrade
                unLockTextColor = R.color.yxcommon_day_ffe7c3
            }

            PayWallFeature.OCR -> {
                logoId = R.drawable.ic_paywall_ai_ocr_logo
                title = activity.getString(R.string.ab_test_ai_paywall_ocr_title)
                subTitle = activity.getString(R.string.ab_test_ai_paywall_ocr_desc)
                unLockBgColor = R.color.yxcommon_day_3a3544
                checkFeatureDesc = activity.getString(R.string.ab_test_ai_paywall_check_feature_pro)
                unLockTitle =
                    activity.getString(
                        R.string.ab_test_ai_paywall_ocr_unlock_title
                    )
                unLockDesc = activity.getString(R.string.ab_test_ai_paywall_unlock_pro)
                unLockIcon = R.drawable.ic_paywall_list_upgrade
                unLockTextColor = R.color.yxcommon_day_ffe7c3
            }

            PayWallFeature.SCAN_CARD -> {
                logoId = R.drawable.ic_paywall_ai_scan_card_logo
                title = activity.getString(R.string.ab_test_ai_paywall_scan_card_title)
                subTitle =
                    activity.getString(R.string.ab_test_ai_paywall_scan_card_desc)
                unLockBgColor = R.color.yxcommon_day_3a3544
                checkFeatureDesc = activity.getString(R.string.ab_test_ai_paywall_check_feature_pro)
                unLockTitle =
                    activity.getString(
                        R.string.ab_test_ai_paywall_scan_card_unlock_title
                    )
                unLockDesc = activity.getString(R.string.ab_test_ai_paywall_unlock_pro)
                unLockIcon = R.drawable.ic_paywall_list_upgrade
                unLockTextColor = R.color.yxcommon_day_ffe7c3
            }

            // From here on, the AI feature branches leave checkFeatureDesc empty, so these dialogs
            // pass an empty feature link text to the builder.
            PayWallFeature.FILE_ANALYSIS -> {
                logoId = R.drawable.ic_ai_file_analysis_paywall
                title = activity.getString(R.string.ai_file_analysis_title_paywall)
                subTitle =
                    activity.getString(
                        R.string.ai_file_analysis_sub_title_paywall
                    )
                unLockTitle =
                    activity.getString(R.string.ai_file_analysis_paywall_text)
                unLockDesc =
                    activity.getString(R.string.ai_paywall_unlock_sub_desc)
                unLockBgColor = R.color.yxcommon_day_3a3544
                unLockIcon = R.drawable.ic_paywall_list_upgrade
                unLockTextColor = R.color.yxcommon_day_ffe7c3
            }

            PayWallFeature.AI_FILE_PAGE_EXCEED_LIMIT -> {
                logoId = R.drawable.ic_ai_file_page_exceed_limit_paywall
                title = activity.getString(R.string.ai_file_page_exceed_limit_title_paywall)
                subTitle =
                    activity.getString(
                        R.string.ai_file_page_exceed_limit_sub_title_paywall
                    )
                unLockTitle =
                    activity.getString(R.string.ai_file_page_exceed_limit_paywall_text)
                unLockDesc =
                    activity.getString(R.string.ai_file_page_exceed_limit_unlock_desc)
                unLockBgColor = R.color.yxcommon_day_3a3544
                unLockIcon = R.drawable.ic_paywall_list_upgrade
                unLockTextColor = R.color.yxcommon_day_ffe7c3
            }

            PayWallFeature.CREATE_TODO_LIST -> {
                logoId = R.drawable.ic_ai_todo_list_paywall
                title = activity.getString(R.string.ai_todo_title_paywall)
                subTitle =
                    activity.getString(R.string.ai_todo_sub_title_paywall)
                unLockTitle =
                    activity.getString(R.string.ai_todo_paywall_text)
                unLockDesc =
                    activity.getString(R.string.ai_paywall_unlock_sub_desc)
                unLockBgColor = R.color.yxcommon_day_3a3544
                unLockIcon = R.drawable.ic_paywall_list_upgrade
                unLockTextColor = R.color.yxcommon_day_ffe7c3
            }

            PayWallFeature.CREATE_TASK -> {
                logoId = R.drawable.ic_ai_task_paywall
                title = activity.getString(R.string.ai_task_title_paywall)
                subTitle =
                    activity.getString(R.string.ai_task_sub_title_paywall)
                unLockTitle =
                    activity.getString(R.string.ai_task_paywall_text)
                unLockDesc =
                    activity.getString(R.string.ai_paywall_unlock_sub_desc)
                unLockBgColor = R.color.yxcommon_day_3a3544
                unLockIcon = R.drawable.ic_paywall_list_upgrade
                unLockTextColor = R.color.yxcommon_day_ffe7c3
            }

            PayWallFeature.AI_ASSISTANT -> {
                logoId = R.drawable.ic_ai_assistant_paywall
                title = activity.getString(R.string.ai_assistant_title_paywall)
                subTitle =
                    activity.getString(R.string.ai_assistant_sub_title_paywall)
                unLockTitle =
                    activity.getString(R.string.ai_assistant_paywall_text)
                unLockDesc =
                    activity.getString(R.string.ai_paywall_unlock_sub_desc)
                unLockBgColor = R.color.yxcommon_day_3a3544
                unLockIcon = R.drawable.ic_paywall_list_upgrade
                unLockTextColor = R.color.yxcommon_day_ffe7c3
            }

            PayWallFeature.AI_ASSISTANT_PROMPT -> {
                logoId = R.drawable.ic_ai_assistant_prompt_paywall
                title = activity.getString(R.string.ai_assistant_prompt_title_paywall)
                subTitle =
                    activity.getString(R.string.ai_assistant_prompt_sub_title_paywall)
                unLockTitle =
                    activity.getString(R.string.ai_assistant_prompt_paywall_text)
                unLockDesc =
                    activity.getString(R.string.ai_assistant_prompt_paywall_desc)
                unLockBgColor = R.color.yxcommon_day_3a3544
                unLockIcon = R.drawable.ic_paywall_list_upgrade
                unLockTextColor = R.color.yxcommon_day_ffe7c3
            }

            // The only listed branch that keeps the default unlock icon.
            PayWallFeature.AI_TALK_NOTES -> {
                logoId = R.drawable.ic_ai_talk_notes_paywall
                title = activity.getString(R.string.ai_talk_notes_title_paywall)
                subTitle =
                    activity.getString(R.string.ai_talk_notes_sub_title_paywall)
                unLockTitle =
                    activity.getString(R.string.ai_talk_notes_paywall_text)
                unLockDesc =
                    activity.getString(R.string.ai_talk_notes_paywall_desc)
                unLockBgColor = R.color.yxcommon_day_3a3544
                unLockTextColor = R.color.yxcommon_day_ffe7c3
            }

            else -> {
                // Features with no branch, such as SMART_CONTEXT-like values not listed, get
                // unLockIcon -1 along with the -1 logo and colours.
                unLockIcon = -1
            }
        }
        // dataList is the main feature list. dataList1 holds the extra items shown under
        // subDialogTitle, and only DEEP_SEARCH, OCR and SCAN_CARD fill it.
        val dataList = ArrayList<FeatureInfo>()
        val dataList1 = ArrayList<FeatureInfo>()
        var featureDialogBody = ""
        var featureDialogFooter = ""
        var subDialogTitle = ""
        var hasExtra = false
        var subOperateString = ""
        var featureDialogIcon = -1
        // Item counts per branch: DEEP_SEARCH gets 4 AI items plus 2 (6) in dataList and 6 in
        // dataList1. The super-VIP group gets 4 plus 8 (12) and an empty dataList1. OCR and
        // SCAN_CARD get 4 plus 4 (8) and 4 in dataList1.
        when (type) {
            PayWallFeature.DEEP_SEARCH -> {
                featureDialogIcon = R.drawable.ic_feature_list_pre
                featureDialogBody = activity.getString(R.string.ab_test_ai_feature_title_pre)
                featureDialogFooter =
                    activity.getString(R.string.ab_test_ai_feature_desc)
                // The four shared AI items must come first, so they are added before the
                // deep-search and Smart Context entries.
                addAiFeatures(dataList)
                val title0 = activity.getString(R.string.ab_test_ai_feature_deep_search_title)
                val desc0 = activity.getString(R.string.ab_test_ai_feature_deep_search_desc)
                dataList.add(
                    FeatureInfo(
                        R.drawable.ic_ai_feature8, title0,
                        desc0
                    )
                )
                val title1 =
                    activity.getString(R.string.ab_test_ai_feature_smart_context_title)
                val desc1 = activity.getString(R.string.ab_test_ai_feature_smart_context_desc)
                dataList.add(
                    FeatureInfo(
                        R.drawable.ic_ai_feature5, title1,
                        desc1
                    )
                )
                // The items below go into dataList1 with the grey icon variants and use
                // subDialogTitle as their heading.
                subDialogTitle =
                    activity.getString(R.string.ab_test_ai_feature_super_vip_desc)
                val title2 =
                    activity.getString(R.string.ab_test_ai_feature_graph_title)
                val desc2 = activity.getString(R.string.ab_test_ai_feature_graph_desc)
                dataList1.add(
                    FeatureInfo(
                        R.drawable.ic_ai_feature_graph_gray, title2,
                        desc2
                    )
                )
                val title3 =
                    activity.getString(R.string.ab_test_ai_feature_graph_bidi_title)
                val desc3 = activity.getString(R.string.ab_test_ai_feature_graph_bidi_desc)
                dataList1.add(
                    FeatureInfo(
                        R.drawable.ic_ai_feature_graph_bidi_gray,
                        title3, desc3
                    )
                )
                val title4 =
                    activity.getString(R.string.ab_test_ai_feature_smart_tag_title)
                val desc4 = activity.getString(R.string.ab_test_ai_feature_smart_tag_desc)
                dataList1.add(
                    FeatureInfo(
                        R.drawable.ic_ai_feature_smart_tag_gray,
                        title4, desc4
                    )
                )
                val title5 =
                    activity.getString(R.string.ab_test_ai_feature_smart_digest_title)
                val desc5 = activity.getString(R.string.ab_test_ai_feature_smart_digest_desc)
                dataList1.add(
                    FeatureInfo(
                        R.drawable.ic_ai_feature_smart_diagest_gray,
                        title5, desc5
                    )
                )
                val title6 = activity.getString(R.string.ab_test_ai_feature_ocr_title)
                val desc6 = activity.getString(R.string.ab_test_ai_feature_ocr_desc)
                dataList1.add(
                    FeatureInfo(
                        R.drawable.ic_ai_feature_ocr_gray, title6,
                        desc6
                    )
                )
                val title7 =
                    activity.getString(R.string.ab_test_ai_feature_scan_card_title)
                val desc7 = activity.getString(R.string.ab_test_ai_feature_scan_card_desc)
                dataList1.add(
                    FeatureInfo(
                        R.drawable.ic_ai_feature_scan_card_gray,
                        title7, desc7
                    )
                )
                // hasExtra turns on both the extra list and the footer text. It is true only in
                // the DEEP_SEARCH and OCR/SCAN_CARD branches.
                hasExtra = true
                subOperateString = activity.getString(R.string.ab_test_ai_feature_footer_text)
            }

            // AI_TALK_NOTES is not in this group and has no branch of its own, so its dialog gets
            // empty lists and featureDialogIcon -1 despite having header texts.
            PayWallFeature.AI_ASSISTANT_PROMPT, PayWallFeature.FILE_ANALYSIS, PayWallFeature.SMART_TAG, PayWallFeature.AI_ASSISTANT, PayWallFeature.CREATE_TODO_LIST,
            PayWallFeature.CREATE_TASK, PayWallFeature.SMART_DIGEST, PayWallFeature.GRAPH, PayWallFeature.GRAPH_BIDI -> {
                featureDialogIcon = R.drawable.ic_feature_super_vip_logo
                featureDialogBody = activity.getString(R.string.ab_test_ai_feature_title_super_vip)
                featureDialogFooter =
                    activity.getString(R.string.ab_test_ai_feature_desc)
                // Here all eight non-AI features go into the main list with coloured icons, and
                // dataList1 stays empty, so hasExtra stays false.
                addAiFeatures(dataList)
                val title0 = activity.getString(R.string.ab_test_ai_feature_graph_title)
                val desc0 = activity.getString(R.string.ab_test_ai_feature_graph_desc)
                dataList.add(
                    FeatureInfo(
                        R.drawable.ic_ai_feature1, title0,
                        desc0
                    )
                )
                val title1 =
                    activity.getString(R.string.ab_test_ai_feature_graph_bidi_title)
                val desc1 = activity.getString(R.string.ab_test_ai_feature_graph_bidi_desc)
                dataList.add(FeatureInfo(R.drawable.ic_ai_feature2, title1, desc1))
                val title2 =
                    activity.getString(R.string.ab_test_ai_feature_smart_tag_title)
                val desc2 = activity.getString(R.string.ab_test_ai_feature_smart_tag_desc)
                dataList.add(FeatureInfo(R.drawable.ic_ai_feature3, title2, desc2))
                val title3 =
                    activity.getString(R.string.ab_test_ai_feature_smart_digest_title)
                val desc3 = activity.getString(R.string.ab_test_ai_feature_smart_digest_desc)
                dataList.add(
                    FeatureInfo(
                        R.drawable.ic_ai_feature4, title3,
                        desc3
                    )
                )
                val title4 =
                    activity.getString(R.string.ab_test_ai_feature_smart_context_title)
                val desc4 = activity.getString(R.string.ab_test_ai_feature_smart_context_desc)
                dataList.add(
                    FeatureInfo(
                        R.drawable.ic_ai_feature5, title4,
                        desc4
                    )
                )
                val title5 =
                    activity.getString(R.string.ab_test_ai_feature_deep_search_title)
                val desc5 = activity.getString(R.string.ab_test_ai_feature_deep_search_desc)
                dataList.add(
                    FeatureInfo(
                        R.drawable.ic_ai_feature8, title5,
                        desc5
                    )
                )
                val title6 = activity.getString(R.string.ab_test_ai_feature_ocr_title)
                val desc6 = activity.getString(R.string.ab_test_ai_feature_ocr_desc)
                dataList.add(
                    FeatureInfo(
                        R.drawable.ic_ai_feature6, title6,
                        desc6
                    )
                )
                val title7 =
                    activity.getString(R.string.ab_test_ai_feature_scan_card_title)
                val desc7 = activity.getString(R.string.ab_test_ai_feature_scan_card_desc)
                dataList.add(
                    FeatureInfo(
                        R.drawable.ic_ai_feature7, title7,
                        desc7
                    )
                )
            }

            // OCR and SCAN_CARD share one list. Their own two features are listed first after the
            // AI items, and the four super-VIP features are moved into dataList1.
            PayWallFeature.OCR, PayWallFeature.SCAN_CARD -> {
                featureDialogIcon = R.drawable.ic_feature_list_pro
                featureDialogBody = activity.getString(R.string.ab_test_ai_feature_title_pro)
                featureDialogFooter =
                    activity.getString(R.string.ab_test_ai_feature_desc)
                addAiFeatures(dataList)
                val title0 = activity.getString(R.string.ab_test_ai_feature_ocr_title)
                val desc0 = activity.getString(R.string.ab_test_ai_feature_ocr_desc)
                dataList.add(
                    FeatureInfo(
                        R.drawable.ic_ai_feature6, title0,
                        desc0
                    )
                )
                val title1 =
                    activity.getString(R.string.ab_test_ai_feature_scan_card_title)
                val desc1 = activity.getString(R.string.ab_test_ai_feature_scan_card_desc)
                dataList.add(
                    FeatureInfo(
                        R.drawable.ic_ai_feature7, title1,
                        desc1
                    )
                )
                val title2 =
                    activity.getString(R.string.ab_test_ai_feature_smart_context_title)
                val desc2 = activity.getString(R.string.ab_test_ai_feature_smart_context_desc)
                dataList.add(FeatureInfo(R.drawable.ic_ai_feature5, title2, desc2))
                val title3 =
                    activity.getString(R.string.ab_test_ai_feature_deep_search_title)
                val desc3 = activity.getString(R.string.ab_test_ai_feature_deep_search_desc)
                dataList.add(
                    FeatureInfo(
                        R.drawable.ic_ai_feature8, title3,
                        desc3
                    )
                )
                subDialogTitle =
                    activity.getString(R.string.ab_test_ai_feature_super_vip_desc)
                val title4 =
                    activity.getString(R.string.ab_test_ai_feature_graph_title)
                val desc4 = activity.getString(R.string.ab_test_ai_feature_graph_desc)
                dataList1.add(
                    FeatureInfo(
                        R.drawable.ic_ai_feature_graph_gray, title4,
                        desc4
                    )
                )
                val title5 =
                    activity.getString(R.string.ab_test_ai_feature_graph_bidi_title)
                val desc5 = activity.getString(R.string.ab_test_ai_feature_graph_bidi_desc)
                dataList1.add(
                    FeatureInfo(
                        R.drawable.ic_ai_feature_graph_bidi_gray,
                        title5, desc5
                    )
                )
                val title6 =
                    activity.getString(R.string.ab_test_ai_feature_smart_tag_title)
                val desc6 = activity.getString(R.string.ab_test_ai_feature_smart_tag_desc)
                dataList1.add(
                    FeatureInfo(
                        R.drawable.ic_ai_feature_smart_tag_gray,
                        title6, desc6
                    )
                )
                val title7 =
                    activity.getString(R.string.ab_test_ai_feature_smart_digest_title)
                val desc7 = activity.getString(R.string.ab_test_ai_feature_smart_digest_desc)
                dataList1.add(
                    FeatureInfo(
                        R.drawable.ic_ai_feature_smart_diagest_gray,
                        title7, desc7
                    )
                )
                hasExtra = true
                subOperateString = activity.getString(R.string.ab_test_ai_feature_footer_text)
            }

            else -> {}
        }
        // hasExtra is passed twice on purpose: once as the extra-list flag and once as the footer
        // flag. Both are read back later as showMoreData and showFooter.
        val dialogInfo = FeatureDialogInfo(
            featureDialogIcon, featureDialogBody, featureDialogFooter, dataList,
            hasExtra, dataList1, subDialogTitle, hasExtra, subOperateString
        )
        // The values gathered above travel through AIPayWallInfo and FeatureDialogInfo and are
        // read back from config and info when the builder is filled.
        val config = AIPayWallInfo(
            logoId, title, subTitle,
            checkFeatureDesc, unLockBgColor, unLockIcon, unLockTitle, unLockDesc,
            unLockTextColor, dialogInfo
        )
        val info = config.featureDialogInfo
        val builder = ABTestPayWallDialog.Builder()
        // AI types get the offer-payment sub-operation, except AI_ASSISTANT_PROMPT, which gets
        // neither that nor a plan. All non-AI types get PLAN_C instead.
        if (isAiFeatureType(type)) {
            // The sub-operation text falls back to ai_paywall_unlock_desc when the caller passes
            // none. Its click opens the payment screen with offerCode, or an empty string if
            // offerCode is null.
            if (type != PayWallFeature.AI_ASSISTANT_PROMPT) {
                builder
                    .apply {
                        this.subOperationText = subOperationText ?: activity.getString(
                            R.string.ai_paywall_unlock_desc
                        )
                    }
                    .apply { this.onSubOperationClick = {
                        startOfferPayment(activity, offerCode ?: "")
                        Tracker.trackEvent(
                            category,
                            "accepted_upsell_walnuts",
                            eventLabel,
                            null
                        )
                    } }
            }
        } else {
            // For example, SMART_TAG, OCR and DEEP_SEARCH all land here.
            builder.plan = PlanType.PLAN_C
        }
        // The builder names differ from the source names. featureData goes into secondaryFeatures,
        // while moreData goes into primaryFeatures. moreDataTitle goes into featureDialogSubtitle,
        // and footerText goes into featureDialogTitle. The unlock text colour is used for both the
        // operate title and the operate subtitle.
        builder.apply { this.iconRes = config.logo }
            .apply { this.title = config.title }
            .apply { this.subTitle = config.subTitle }
            .apply { this.featureLinkText = config.checkFeatureDesc }
            .apply { this.operateLogo = config.unLockIcon }
            .apply { this.bgColor = config.unLockBgColor }
            .apply { this.operateTitle = config.unLockTitle }
            .apply { this.operateTitleColor = config.unlockTextColor }
            .apply { this.operateSubTitle = config.unLockDesc }
            .apply { this.operateSubTitleColor = config.unlockTextColor }
            .apply { this.featureDialogIconRes = info.topIcon }
            .apply { this.featureDialogBody = info.topTitle }
            .apply { this.featureDialogFooter = info.topDesc }
            .apply { this.secondaryFeatures = info.featureData }
            .apply { this.featureGridEnabled = info.showMoreData }
            .apply { this.primaryFeatures = info.moreData }
            .apply { this.featureDialogSubtitle = info.moreDataTitle }
            .apply { this.subOperationEnabled = info.showFooter }
            .apply { this.featureDialogTitle = info.footerText }
            .apply { this.trialMode = trialMode }
            .apply {
                // The free-trial texts and colours are set for every feature, including when
                // trialMode is false.
                this.trialUnlockText = activity.getString(
                    R.string.ab_test_ai_paywall_free_trial_unlock_text
                )
            }
            .apply { this.freeTrialText = activity.getString(R.string.ab_test_ai_paywall_free_trial_text) }
            .apply { this.trialUnlockTextColor = R.color.yxcommon_day_ffe7c3 }
            .apply { this.trialUnlockBgColor = R.color.yxcommon_day_3a3544 }
            .apply { this.onDismiss = onDismiss }
            // The feature link's click is the builder's unlock click (as in MindMapPayWallHelper).
            .apply { this.onUnlockClick = {
                Tracker.trackEvent(category, "check_privilege", eventLabel, null)
            } }.apply { this.onDialogShow = {
                Tracker.trackEvent(category, "accepted_upsell", eventLabel, null)
                if (isAiFeatureType(type)) {
                    // The cover-open flag is true for AI types and false for the rest. As traced
                    // in startTierCarousel, this makes OCR and DEEP_SEARCH use the commerce
                    // intent, while the graph and tag features still get the promo-code intent.
                    startTierCarousel(type, activity, offerCode, promoCode, true)
                } else {
                    startTierCarousel(type, activity, offerCode, promoCode, false)
                }
            } }.apply { this.onFreeTrialClick = {
                activity.startActivity(InterstitialActivity.createIntent(
                    activity, FreeTrialInterstitialActivity::class.java, "ctxt_businesscard_overlay_modal", null, null
                ))
            } }.apply { this.onSecondaryClick = {
                startTierCarousel(type, activity, offerCode, promoCode, true)
            } }.apply { this.onCloseClick = {
                Tracker.trackEvent(category, "dismissed_upsell", eventLabel, null)
            } }.build().also { shownPayWall = java.lang.ref.WeakReference(it) }.show(manager, "ABTestPayWallDialog")
        // saw_upsell is tracked after show() is called on the built dialog, under the same
        // category and label as the callbacks.
        Tracker.trackEvent(category, "saw_upsell", eventLabel, null)
    }

    /**
     * @param activity Activity?
     * @param fragmentManager FragmentManager
     * @param result 弹窗关闭回调
     * @param eventLabel String
     * @return Boolean true 显示付费墙 false 不显示
     */
    fun showSmartContextConcernDismiss(
        activity: Activity?, fragmentManager: FragmentManager,
        result: (() -> Unit)?,
        eventLabel: String
    ): Boolean {
        // The gate is the feature check alone, so paid or super-VIP status is not consulted here.
        if (isSmartContextEnabled()) {
            return false
        }
        logPayWall("showSmartContextConcernDismiss")
        // Unlike showPayWallDialog, this path tracks saw_upsell before building the dialog, using
        // the account-type tracking id as the category.
        Tracker.trackEvent(currentTrackingId(), "saw_upsell", eventLabel, null)
        val builder = PayWallDialog.PayWallBuilder()
        builder.iconRes = R.drawable.ic_ai_summary
        builder.titleRes = R.string.ai_paywall_context_title
        builder.subTitleRes = R.string.ai_paywall_ai_paywall_context_title_sub_title
        builder.operateTitleRes = R.string.ai_paywall_ai_paywall_context_title_operate_title
        builder.operateSubTitleRes = R.string.ai_paywall_upgrade_pro_to_unlock
        builder.payWallType = 3
        // The main button treats eventLabel as the offer code for the AI pack carousel, with no
        // promo code.
        builder.operateClick = {
            openAiPackPayWall(activity, eventLabel)
            Tracker.trackEvent(currentTrackingId(), "accepted_upsell", eventLabel, null)
        }
        builder.extraOperateRes = R.string.ai_pay_wall_or_buy_walnut_to_unlock
        // The extra button opens the same two-tab payment screen as the sub-operation button in
        // showPayWallDialog, again with eventLabel as the offer code.
        builder.extraClick = {
            startOfferPayment(activity, eventLabel)
            Tracker.trackEvent(currentTrackingId(), "accepted_upsell_walnuts", eventLabel, null)
        }
        // PayWallDialog's close button runs unlockClick.
        builder.unlockClick = {
            Tracker.trackEvent(currentTrackingId(), "dismissed_upsell", eventLabel, null)
        }
        // result runs through the dialog's dismiss callback and may be null.
        builder.dismissCallback = result
        builder.build().show(fragmentManager, "smart_tags")
        return true
    }

    /**
     * @param activity Activity
     * @param manager FragmentManager
     * @return Boolean true 显示付费墙 false 不显示
     */
    fun showSmartTags(
        activity: Activity?,
        manager: FragmentManager
    ): Boolean {
        // Suppressed for super-VIP users and for anyone above BASIC.
        if (shouldSuppressPayWall()) {
            return false
        }
        logPayWall("showSmartTags")
        // The offer code, event label and category are all "auto_tags". A null activity skips the
        // dialog but still returns true.
        if (activity != null) {
            showPayWallDialog(
                PayWallFeature.SMART_TAG,
                activity,
                manager,
                "auto_tags",
                null,
                "auto_tags",
                "auto_tags"
            )
        }
        // True means the gate passed, not that a dialog is guaranteed to have appeared.
        return true
    }

    /**
     * @param mode 1 为图谱，其他为双向图谱
     * @param fragmentManager FragmentManager
     * @return 是否显示付费墙
     */
    fun showSmartGraph(
        activity: Activity,
        fragmentManager: FragmentManager,
        mode: Int,
        eventLabel: String
    ): Boolean {
        // Same gate as showSmartTags: super-VIP users and anyone above BASIC see nothing.
        if (shouldSuppressPayWall()) {
            return false
        }
        logPayWall("showSmartGraph")
        // Any mode other than 1 selects the bidirectional variant. For example, mode 0 or 2 gives
        // GRAPH_BIDI with offer code "bidi".
        val isKnowledge = mode == 1
        // eventLabel serves as both the event label and the tracking category.
        showPayWallDialog(
            if (isKnowledge) PayWallFeature.GRAPH else PayWallFeature.GRAPH_BIDI, activity,
            fragmentManager,
            if (isKnowledge) "knowledge_atlas" else "bidi",
            null,
            eventLabel,
            eventLabel
        )
        // Non-null activity is required by the signature here, so a passed gate always leads to a
        // dialog.
        return true
    }

}
