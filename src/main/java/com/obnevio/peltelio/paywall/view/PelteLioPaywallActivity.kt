/*
 * Shows an upgrade paywall for the note block named by the "paywall_block" intent extra, either as
 * a native dialog or as a web page. When that name matches a NoteElementType type, onCreate hides
 * the base layout, picks texts, colours and icons for the block, reads optional discount JSON from
 * ConfigManager and builds an ABTestPayWallDialog whose callback actions all receive this
 * activity. For any other name it shows a WebView that loads the paywall page with a PaywallBridge
 * attached, and the callback overrides respond to it: onReady sends setup JSON through
 * window.setup, onFreeTrial fetches paywall info, onUpgrade opens the commerce carousel, and
 * cancel logs outline blocks before closing. paywallBlockName, noteGuid, isKnownBlock and
 * hasFreeTrialDiscount are set in onCreate and read by every later tracking call, and the two
 * lateinit fields throw if read before onCreate.
 */
package com.obnevio.peltelio.paywall.view

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import app.util3.getPrimaryLocale
import com.evernote.Evernote
import com.evernote.client.BootstrapConfig
import com.evernote.client.tracker.Tracker
import com.evernote.ui.ActionClickListener
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.NewTierCarouselActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.R
import com.obnevio.abtest.PlanType
import com.obnevio.paywall.dialog.ABTestPayWallDialog
import com.obnevio.paywall.dialog.FeatureDetail
import com.obnevio.paywall.model.FeatureInfo
import com.obnevio.peltelio.paywall.apiservice.PaywallConfigManager
import com.obnevio.peltelio.paywall.model.PaywallWebviewSetupInfo
import com.obnevio.peltelio.paywall.view.NoteElementType.BOO_MARK
import com.obnevio.peltelio.paywall.view.NoteElementType.CALL_OUT
import com.obnevio.peltelio.paywall.view.NoteElementType.CODE_BLOCK
import com.obnevio.peltelio.paywall.view.NoteElementType.MARK1
import com.obnevio.peltelio.paywall.view.NoteElementType.MARK2
import com.obnevio.peltelio.paywall.view.NoteElementType.MATH_BLOCK
import com.obnevio.peltelio.paywall.view.NoteElementType.OUTLINE1
import com.obnevio.peltelio.paywall.view.NoteElementType.OUTLINE2
import com.obnevio.peltelio.paywall.view.NoteElementType.TASK_REMINDER
import com.obnevio.peltelio.paywall.view.NoteElementType.TIME_REMINDER
import analytics.AnalyticsDimension
import app.image.ServiceLevel
import app.config2.ConfigManager
import app.peltelio.tracking.PeltelioTracker
import com.google.gson.annotations.SerializedName as JsonField
import java.util.ArrayList

/**
 * The overrides onFreeTrial, onReady, onUpgrade and cancel are the callbacks this activity
 * supplies, and the same instance is passed to PaywallBridge on the web path and to the dialog
 * actions on the native path.
 */
class PelteLioPaywallActivity : BetterFragmentActivity(), PaywallBridge.PaywallCallback {
    /**
     * ConfigManager key for the discount JSON shown by the native dialog and sent to the web page
     * as the free-trial discount.
     */
    private val freeTrialDiscountKey = "peltelio_freetrial_discount"
    /**
     * ConfigManager key for the second discount; onCreate only checks that it parses, while
     * onReady sends its text and promo code to the page.
     */
    private val paywallDiscountKey = "peltelio_paywall_discount"

    private val prodStaticUrl = "https://static.prod.example"
    private val stageStaticUrl = "https://static.staging.example"
    /**
     * This is fixed once, when the activity is constructed. Offline mode counts as production, so
     * the result is prodStaticUrl + "/pay/subscriptions/peltelio/mobile".
     */
    private val paywallUrl =
        (if (Evernote.isOfflineMode() || BootstrapConfig.isProduction()) prodStaticUrl else stageStaticUrl) +
            "/pay/subscriptions/peltelio/mobile"
    /**
     * Global name under which the page's script reaches the PaywallBridge object added in
     * onCreate.
     */
    private val jsBridgeName = "Evernote"
    /**
     * Not reassigned in this class, so every native dialog is built with PLAN_C.
     */
    private var abTestPlan = PlanType.PLAN_C

    /**
     * Stays null on the native-dialog path, so handleResult and onReady's script call do nothing
     * there.
     */
    private var webView: WebView? = null
    private var spaceView: View? = null
    private lateinit var paywallBlockName: String
    private lateinit var noteGuid: String
    /**
     * True when paywallBlockName matches some NoteElementType type; this picks the native path in
     * onCreate and the tracking style in onFreeTrial and onUpgrade.
     */
    private var isKnownBlock = false
    /**
     * True only when the loaded paywall config has freeTrialStatus 0 and the paywall discount JSON
     * parses to a non-null Discount; it picks the "_freetrial" or "_limit" context name.
     */
    internal var hasFreeTrialDiscount = false

    override fun isPinLockable(): Boolean {
        return false
    }

    companion object {
        /**
         * Passed as the enter animation to overridePendingTransition, where 0 means no animation.
         */
        const val NO_FLAGS = 0

        /**
         * Hands the setup data to the paywall page's script, as onReady does on the UI thread
         * (posted as com.obnevio.ai.ActionRunnable kind 1).
         */
        @JvmStatic
        fun handleResult(activity: PelteLioPaywallActivity, setupJson: String) {
            // setupJson is already JSON, and encoding it again makes it a quoted, escaped
            // JavaScript string literal, so window.setup receives a string and not an object.
            activity.webView?.evaluateJavascript("window.setup(${Gson().toJson(setupJson)})", null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.super_note_paywall)
        // A missing extra becomes an empty string, which then goes through the same
        // NoteElementType check at the membership test below.
        paywallBlockName = intent?.getStringExtra("paywall_block") ?: ""
        noteGuid = intent?.getStringExtra("note_guid") ?: ""
        // loadConfig may return null; the safe call then yields null, which is not 0, so
        // hasFreeTrialDiscount is false.
        PaywallConfigManager.getInstance().loadConfig().also {
            hasFreeTrialDiscount = if (it?.freeTrialStatus == 0) {
                // Any parse failure, such as malformed JSON, is caught and counts as no discount.
                try {
                    val paywallDiscountString = ConfigManager.getInstance().getValue(paywallDiscountKey, "")
                    val discount = if (!TextUtils.isEmpty(paywallDiscountString)) {
                        // Gson returns null here only for JSON like "null"; a parsed object counts
                        // as a discount even if its fields are null.
                        Gson().fromJson<Discount>(paywallDiscountString, object : TypeToken<Discount>() {}.type)
                    } else {
                        null
                    }
                    discount != null
                } catch (e: Throwable) {
                    false
                }
            } else {
                false
            }
        }
        // Compares the extra with each NoteElementType's type string, so an unknown or empty name
        // sends control to the WebView branch.
        isKnownBlock = NoteElementType.values().map { it.type }.contains(paywallBlockName)

        if (isKnownBlock) {
            findViewById<ConstraintLayout>(R.id.base_view).visibility = View.GONE
            // Chooses the header and unlock texts and the unlock colours and icon for the block;
            // the first five cases use the "_pre" unlock subtitle with green on white, and the
            // rest use "_pro" with dark on cream.
            val contentInfo = when (paywallBlockName) {
                CALL_OUT.type -> {
                    ContentInfo(
                        getString(R.string.ab_test_paywall_super_note_key_function_title),
                        getString(R.string.ab_test_paywall_super_note_key_function_desc),
                        getString(R.string.ab_test_paywall_super_note_key_function_unlock_title),
                        getString(R.string.ab_test_paywall_super_note_unlock_desc_pre),
                        R.color.yxcommon_day_00b548,
                        R.color.yxcommon_day_ffffff,
                        R.drawable.ic_paywall_upgrade
                    )
                }
                BOO_MARK.type -> {
                    ContentInfo(
                        getString(R.string.ab_test_paywall_super_note_book_mark_title),
                        getString(R.string.ab_test_paywall_super_note_book_mark_desc),
                        getString(R.string.ab_test_paywall_super_note_book_mark_unlock_title),
                        getString(R.string.ab_test_paywall_super_note_unlock_desc_pre),
                        R.color.yxcommon_day_00b548,
                        R.color.yxcommon_day_ffffff,
                        R.drawable.ic_paywall_upgrade
                    )
                }
                TIME_REMINDER.type -> {
                    ContentInfo(
                        getString(R.string.ab_test_paywall_super_note_time_reminder_title),
                        getString(R.string.ab_test_paywall_super_note_time_reminder_desc),
                        getString(R.string.ab_test_paywall_super_note_time_reminder_unlock_title),
                        getString(R.string.ab_test_paywall_super_note_unlock_desc_pre),
                        R.color.yxcommon_day_00b548,
                        R.color.yxcommon_day_ffffff,
                        R.drawable.ic_paywall_upgrade
                    )
                }
                CODE_BLOCK.type -> {
                    ContentInfo(
                        getString(R.string.ab_test_paywall_super_note_code_block_title),
                        getString(R.string.ab_test_paywall_super_note_code_block_desc),
                        getString(R.string.ab_test_paywall_super_note_code_block_unlock_title),
                        getString(R.string.ab_test_paywall_super_note_unlock_desc_pre),
                        R.color.yxcommon_day_00b548,
                        R.color.yxcommon_day_ffffff,
                        R.drawable.ic_paywall_upgrade
                    )
                }
                MATH_BLOCK.type -> {
                    ContentInfo(
                        getString(R.string.ab_test_paywall_super_note_math_formula_title),
                        getString(R.string.ab_test_paywall_super_note_math_formula_desc),
                        getString(R.string.ab_test_paywall_super_note_math_formula_unlock_title),
                        getString(R.string.ab_test_paywall_super_note_unlock_desc_pre),
                        R.color.yxcommon_day_00b548,
                        R.color.yxcommon_day_ffffff,
                        R.drawable.ic_paywall_upgrade
                    )
                }
                // Both outline types share one set of texts, as MARK1 and MARK2 share one logo
                // below.
                OUTLINE1.type,
                OUTLINE2.type -> {
                    ContentInfo(
                        getString(R.string.ab_test_paywall_super_note_outline_title),
                        getString(R.string.ab_test_paywall_super_note_outline_desc),
                        getString(R.string.ab_test_paywall_super_note_outline_unlock_title),
                        getString(R.string.ab_test_paywall_super_note_unlock_desc_pro),
                        R.color.yxcommon_day_3a3544,
                        R.color.yxcommon_day_ffe7c3,
                        R.drawable.ic_paywall_list_upgrade
                    )
                }
                MARK1.type -> {
                    ContentInfo(
                        getString(R.string.ab_test_paywall_super_note_recording_mark_title),
                        getString(R.string.ab_test_paywall_super_note_recording_mark_desc),
                        getString(R.string.ab_test_paywall_super_note_recording_mark_unlock_title),
                        getString(R.string.ab_test_paywall_super_note_unlock_desc_pro),
                        R.color.yxcommon_day_3a3544,
                        R.color.yxcommon_day_ffe7c3,
                        R.drawable.ic_paywall_list_upgrade
                    )
                }
                MARK2.type -> {
                    ContentInfo(
                        getString(R.string.ab_test_paywall_super_note_audio_mark_title),
                        getString(R.string.ab_test_paywall_super_note_audio_mark_desc),
                        getString(R.string.ab_test_paywall_super_note_audio_mark_unlock_title),
                        getString(R.string.ab_test_paywall_super_note_unlock_desc_pro),
                        R.color.yxcommon_day_3a3544,
                        R.color.yxcommon_day_ffe7c3,
                        R.drawable.ic_paywall_list_upgrade
                    )
                }
                else -> {
                    // Reached by TASK_REMINDER and by any other known type not matched above, all
                    // of which get the task-reminder texts.
                    ContentInfo(
                        getString(R.string.ab_test_paywall_super_note_task_reminder_title),
                        getString(R.string.ab_test_paywall_super_note_task_reminder_desc),
                        getString(R.string.ab_test_paywall_super_note_task_reminder_unlock_title),
                        getString(R.string.ab_test_paywall_super_note_unlock_desc_pro),
                        R.color.yxcommon_day_3a3544,
                        R.color.yxcommon_day_ffe7c3,
                        R.drawable.ic_paywall_list_upgrade
                    )
                }
            }

            // Both lists are filled inside the when below; in the pro branch moreListData stays
            // empty and is passed as is.
            val featureListData = ArrayList<FeatureInfo>()
            val moreListData = ArrayList<FeatureInfo>()
            // The pre-tier dialog lists five features plus two greyed "more" entries with a title
            // and footer; every other known block gets seven features, no "more" list and empty
            // strings.
            val featureDialogInfo = when {
                isPreTierBlock() -> {
                    FeatureDialogInfo(
                        R.drawable.ic_feature_list_pre,
                        getString(R.string.ab_test_feature_super_note_title_pre),
                        getString(R.string.ab_test_feature_super_note_desc_pre),
                        featureListData.also {
                            it.add(
                                FeatureInfo(
                                    R.drawable.ic_feature_super_note_code_block_pre,
                                    getString(R.string.ab_test_feature_super_note_code_block_title),
                                    getString(R.string.ab_test_feature_super_note_code_block_desc)
                                )
                            )
                            it.add(
                                FeatureInfo(
                                    R.drawable.ic_feature_super_note_math_formula_pre,
                                    getString(R.string.ab_test_feature_super_note_math_formula_title),
                                    getString(R.string.ab_test_feature_super_note_math_formula_desc)
                                )
                            )
                            it.add(
                                FeatureInfo(
                                    R.drawable.ic_feature_super_note_key_function_pre,
                                    getString(R.string.ab_test_feature_super_note_key_function_title),
                                    getString(R.string.ab_test_feature_super_note_key_function_desc)
                                )
                            )
                            it.add(
                                FeatureInfo(
                                    R.drawable.ic_feature_super_note_book_mark_pre,
                                    getString(R.string.ab_test_feature_super_note_book_mark_title),
                                    getString(R.string.ab_test_feature_super_note_book_mark_desc)
                                )
                            )
                            it.add(
                                FeatureInfo(
                                    R.drawable.ic_feature_super_note_time_reminder_pre,
                                    getString(R.string.ab_test_feature_super_note_time_reminder_title),
                                    getString(R.string.ab_test_feature_super_note_time_reminder_desc)
                                )
                            )
                        },
                        true,
                        moreListData.also {
                            it.add(
                                FeatureInfo(
                                    R.drawable.ic_feature_super_note_audio_mark_gray,
                                    getString(R.string.ab_test_feature_super_note_audio_mark_title),
                                    getString(R.string.ab_test_feature_super_note_audio_mark_desc)
                                )
                            )
                            it.add(
                                FeatureInfo(
                                    R.drawable.ic_feature_super_note_task_reminder_gray,
                                    getString(R.string.ab_test_feature_super_note_task_reminder_title),
                                    getString(R.string.ab_test_feature_super_note_task_reminder_desc)
                                )
                            )
                        },
                        getString(R.string.ab_test_feature_more_title),
                        true,
                        getString(R.string.ab_test_feature_super_note_footer)
                    )
                }
                else -> {
                    FeatureDialogInfo(
                        R.drawable.ic_feature_list_pro,
                        getString(R.string.ab_test_feature_super_note_title_pro),
                        getString(R.string.ab_test_feature_super_note_desc_pro),
                        featureListData.also {
                            it.add(
                                FeatureInfo(
                                    R.drawable.ic_feature_super_note_code_block,
                                    getString(R.string.ab_test_feature_super_note_code_block_title),
                                    getString(R.string.ab_test_feature_super_note_code_block_desc)
                                )
                            )
                            it.add(
                                FeatureInfo(
                                    R.drawable.ic_feature_super_note_audio_mark,
                                    getString(R.string.ab_test_feature_super_note_audio_mark_title),
                                    getString(R.string.ab_test_feature_super_note_audio_mark_desc)
                                )
                            )
                            it.add(
                                FeatureInfo(
                                    R.drawable.ic_feature_super_note_task_reminder,
                                    getString(R.string.ab_test_feature_super_note_task_reminder_title),
                                    getString(R.string.ab_test_feature_super_note_task_reminder_desc)
                                )
                            )
                            it.add(
                                FeatureInfo(
                                    R.drawable.ic_feature_super_note_math_formula,
                                    getString(R.string.ab_test_feature_super_note_math_formula_title),
                                    getString(R.string.ab_test_feature_super_note_math_formula_desc)
                                )
                            )
                            it.add(
                                FeatureInfo(
                                    R.drawable.ic_feature_super_note_key_function,
                                    getString(R.string.ab_test_feature_super_note_key_function_title),
                                    getString(R.string.ab_test_feature_super_note_key_function_desc)
                                )
                            )
                            it.add(
                                FeatureInfo(
                                    R.drawable.ic_feature_super_note_book_mark,
                                    getString(R.string.ab_test_feature_super_note_book_mark_title),
                                    getString(R.string.ab_test_feature_super_note_book_mark_desc)
                                )
                            )
                            it.add(
                                FeatureInfo(
                                    R.drawable.ic_feature_super_note_time_reminder,
                                    getString(R.string.ab_test_feature_super_note_time_reminder_title),
                                    getString(R.string.ab_test_feature_super_note_time_reminder_desc)
                                )
                            )
                        },
                        false,
                        moreListData,
                        "",
                        false,
                        ""
                    )
                }
            }

            // Read again here, separately from the paywall discount above; a blank value or any
            // parse failure gives null.
            val featureDiscount: Discount? = try {
                val freeTrialDiscountString = ConfigManager.getInstance().getValue(freeTrialDiscountKey, "")
                if (!TextUtils.isEmpty(freeTrialDiscountString)) {
                    Gson().fromJson<Discount>(freeTrialDiscountString, object : TypeToken<Discount>() {}.type)
                } else {
                    null
                }
            } catch (e: Throwable) {
                null
            }

            // If the primary locale cannot be read, "zh_CN" is assumed, so isZh becomes true.
            val locale = try {
                resources.configuration.getPrimaryLocale().toString()
            } catch (e: Throwable) {
                "zh_CN"
            }
            // Any locale string containing "zh", such as "zh_TW", selects the cn discount text.
            val isZh = locale.contains("zh")

            val dialog = ABTestPayWallDialog.Builder()
                .apply { discountText = featureDiscount.let {
                    if (isZh) {
                        it?.text?.cn
                    } else {
                        it?.text?.en
                    }
                } ?: "" }
                .apply { trialMode = hasFreeTrialDiscount }
                .apply { trialUnlockText = contentInfo.unlockTitle }
                .apply { trialUnlockTextColor =
                    if (isPreTierBlock()) {
                        R.color.yxcommon_day_ffffff
                    } else {
                        R.color.yxcommon_day_ffe7c3
                    }
                 }.apply { trialUnlockBgColor =
                    if (isPreTierBlock()) {
                        R.color.yxcommon_day_00b548
                    } else {
                        R.color.yxcommon_day_3a3544
                    }
                 }.apply { featureTextColor =
                    if (isPreTierBlock()) {
                        R.color.yxcommon_day_00b548
                    } else {
                        R.color.yxcommon_day_3a3544
                    }
                 }.apply { freeTrialText =
                    getString(R.string.ab_test_paywall_free_trial)
                 }.apply { iconRes =
                    when (paywallBlockName) {
                        CALL_OUT.type -> R.drawable.ic_paywall_super_note_key_function_logo
                        BOO_MARK.type -> R.drawable.ic_paywall_super_note_book_mark_logo
                        TIME_REMINDER.type -> R.drawable.ic_paywall_super_note_time_reminder_logo
                        CODE_BLOCK.type -> R.drawable.ic_paywall_super_note_code_block_logo_png
                        MARK1.type, MARK2.type -> R.drawable.ic_paywall_super_note_audio_logo
                        MATH_BLOCK.type -> R.drawable.ic_paywall_super_note_math_formula_logo
                        OUTLINE1.type, OUTLINE2.type -> R.drawable.ic_paywall_super_note_outline_logo
                        else -> R.drawable.ic_paywall_super_note_task_reminder_logo
                    }
                 }.apply { title =
                    contentInfo.title
                 }.apply { subTitle =
                    contentInfo.subTitle
                 }.apply { featureLinkText =
                    getString(R.string.ab_test_paywall_check_feature)
                 }.apply { featureDetailDesc =
                    getString(R.string.ab_test_paywall_feature_detail)
                 }.apply { features =
                    ArrayList<FeatureDetail>().also {
                        // Pre-tier blocks start from three features and drop the one for the
                        // current block, so CALL_OUT shows book mark and time reminder; CODE_BLOCK
                        // and MATH_BLOCK match no case and keep all three.
                        if (isPreTierBlock()) {
                            val key = FeatureDetail(
                                R.drawable.ic_paywall_super_note_key_function,
                                R.string.ab_test_paywall_super_note_key_function
                            )
                            val bookMark = FeatureDetail(
                                R.drawable.ic_paywall_super_note_book_mark,
                                R.string.ab_test_paywall_super_note_book_mark
                            )
                            val timeReminder = FeatureDetail(
                                R.drawable.ic_paywall_super_note_time_reminder,
                                R.string.ab_test_paywall_super_note_time_reminder
                            )
                            // Adding first and then removing keeps the remaining entries in their
                            // fixed order.
                            it.add(key)
                            it.add(bookMark)
                            it.add(timeReminder)
                            when (paywallBlockName) {
                                CALL_OUT.type -> {
                                    it.remove(key)
                                }
                                BOO_MARK.type -> {
                                    it.remove(bookMark)
                                }
                                TIME_REMINDER.type -> {
                                    it.remove(timeReminder)
                                }
                            }
                        } else {
                            // Pro blocks start from five features and drop their own entry; for
                            // example MARK1 or MARK2 leaves code block, outline, task reminder and
                            // math formula.
                            val codeBlock = FeatureDetail(
                                R.drawable.ic_paywall_super_note_code_block,
                                R.string.ab_test_paywall_super_note_code_block
                            )
                            val outline = FeatureDetail(
                                R.drawable.ic_paywall_super_note_outline,
                                R.string.ab_test_paywall_super_note_outline
                            )
                            val taskReminder = FeatureDetail(
                                R.drawable.ic_paywall_super_note_task_reminder,
                                R.string.ab_test_paywall_super_note_task_reminder
                            )
                            val audioMark = FeatureDetail(
                                R.drawable.ic_paywall_super_note_audio_mark,
                                R.string.ab_test_paywall_super_note_audio_mark
                            )
                            val mathFormula = FeatureDetail(
                                R.drawable.ic_paywall_super_note_math_formula,
                                R.string.ab_test_paywall_super_note_math_formula
                            )
                            it.add(codeBlock)
                            it.add(outline)
                            it.add(taskReminder)
                            it.add(audioMark)
                            it.add(mathFormula)
                            when (paywallBlockName) {
                                CODE_BLOCK.type -> {
                                    it.remove(codeBlock)
                                }
                                MARK1.type, MARK2.type -> {
                                    it.remove(audioMark)
                                }
                                MATH_BLOCK.type -> {
                                    it.remove(mathFormula)
                                }
                                OUTLINE1.type, OUTLINE2.type -> {
                                    it.remove(outline)
                                }
                                TASK_REMINDER.type -> {
                                    it.remove(taskReminder)
                                }
                            }
                        }
                    }
                 }.apply { secondaryFeatures = featureDialogInfo.featureData }
                .apply { featureDialogBody = featureDialogInfo.topTitle }
                .apply { primaryFeatures = featureDialogInfo.moreData }
                .apply { featureDialogSubtitle = featureDialogInfo.moreDataTitle }
                .apply { subOperationEnabled = featureDialogInfo.showFooter }
                .apply { featureDialogTitle = featureDialogInfo.footerText }
                .apply { featureGridEnabled = featureDialogInfo.showMoreData }
                .apply { featureDialogFooter = featureDialogInfo.topDesc }
                .apply { featureDialogIconRes = featureDialogInfo.topIcon }
                .apply { operateTitle = contentInfo.unlockTitle }
                .apply { operateSubTitle = contentInfo.unlockSubtitle }
                .apply { operateLogo = contentInfo.unlockIcon }
                .apply { bgColor = contentInfo.unLockBgColor }
                .apply { operateTitleColor = contentInfo.unlockTextColor }
                .apply { operateSubTitleColor = contentInfo.unlockTextColor }
                .apply { plan = abTestPlan }
                .apply { onCloseClick = FinishActivityAction(this@PelteLioPaywallActivity) }
                .apply { onDismiss = CloseActivityAction(this@PelteLioPaywallActivity) }
                .apply { onDialogShow = AcceptUpsellAction(this@PelteLioPaywallActivity, featureDiscount) }
                .apply { onFreeTrialClick = StartFreeTrialAction(this@PelteLioPaywallActivity) }
                .apply { onUnlockClick = CheckPrivilegeAction(this@PelteLioPaywallActivity) }
                .apply { onSecondaryClick = UpgradeProAction(this@PelteLioPaywallActivity, featureDiscount) }
                .build()

            // The dialog is only shown here; closing, dismissing and the buttons go through the
            // action objects set on the builder above.
            dialog.show(supportFragmentManager, "ABTestPayWallDialog")
            // "saw_upsell" uses the same context name as the later "start_freetrial" and
            // "accepted_upsell" events, for example "ctxt_peltelio_outline_limit".
            Tracker.trackEvent(
                "peltelio",
                "saw_upsell",
                buildContextName(hasFreeTrialDiscount),
                null
            )
        } else {
            // Web path: the base layout is shown and the WebView and the space view are looked up
            // from it.
            findViewById<ConstraintLayout>(R.id.base_view).visibility = View.VISIBLE
            webView = findViewById(R.id.wv_paywall)
            spaceView = findViewById<View>(R.id.v_space).also {
                // The space view gets a click listener built with this activity and action number
                // 11.
                it?.setOnClickListener(ActionClickListener(this, 11))
            }

            webView?.apply {
                // JavaScript must be on before the page loads, or the page could neither call the
                // bridge nor define window.setup.
                settings?.javaScriptEnabled = true
                // The bridge is added before loadUrl so the page's script can find it from its
                // first run.
                addJavascriptInterface(PaywallBridge(this@PelteLioPaywallActivity), jsBridgeName)
                loadUrl(paywallUrl)
            }
        }
    }

    /**
     * Native-dialog blocks log "start_freetrial" with the context name, and web blocks log a block
     * selection such as "click_freetrial_alert_outline"; both then fetch paywall info with a
     * ResultOkFinishAction bound to this activity.
     */
    override fun onFreeTrial() {
        if (isKnownBlock) {
            Tracker.trackEvent(
                "peltelio",
                "start_freetrial",
                buildContextName(hasFreeTrialDiscount),
                null
            )
        } else {
            trackBlockSelection("click_freetrial_alert_%s")
        }
        PaywallConfigManager.getInstance().fetchPaywallInfo(
            ResultOkFinishAction(this)
        )
    }

    override fun onReady() {
        // Read again here, so the page gets the config as it stands when the page reports ready,
        // not as it stood in onCreate.
        val paywallInfo = PaywallConfigManager.getInstance().loadConfig()
        val locale = try {
            resources.configuration.getPrimaryLocale().toString()
        } catch (e: Throwable) {
            "zh_CN"
        }
        val gson = Gson()
        var freeTrialDiscount: Discount? = null
        var paywallDiscount: Discount? = null
        // Set in both the try and the catch, so it always has a value before use below.
        var isZh: Boolean
        try {
            val configManager = ConfigManager.getInstance()
            val freeTrialDiscountString = configManager.getValue(freeTrialDiscountKey, "")
            freeTrialDiscount = if (!TextUtils.isEmpty(freeTrialDiscountString)) {
                gson.fromJson(freeTrialDiscountString, Discount::class.java)
            } else {
                null
            }
            val paywallDiscountString = configManager.getValue(paywallDiscountKey, "")
            paywallDiscount = if (!TextUtils.isEmpty(paywallDiscountString)) {
                gson.fromJson(paywallDiscountString, Discount::class.java)
            } else {
                null
            }
            isZh = locale.contains("zh")
        } catch (e: Throwable) {
            // A failure while parsing falls back to Chinese text, and a discount parsed before the
            // failure is kept; for example a bad paywall JSON keeps freeTrialDiscount.
            isZh = true
        }
        // A null config gives a null setupInfo; Gson encodes that as "null", and the page then
        // receives the string "null".
        val setupInfo = paywallInfo?.let {
            // The page is sent "outline" for the "outlineMode" block name; every other name is
            // passed unchanged.
            val blockName = if (paywallBlockName == "outlineMode") {
                "outline"
            } else {
                paywallBlockName
            }
            PaywallWebviewSetupInfo(
                it.freeTrialStatus,
                blockName,
                getAccount().accountInfo.serviceLevel.value,
                locale,
                false,
                getDiscountText(freeTrialDiscount, isZh),
                freeTrialDiscount?.promoCode ?: "",
                getDiscountText(paywallDiscount, isZh),
                paywallDiscount?.promoCode ?: "",
                it.freeTrialPeriod,
                it.paywallData
            )
        }
        // First encoding: the setup object becomes a JSON string, which the script call below
        // wraps once more as a string literal.
        val setupJson = gson.toJson(setupInfo)
        // Hands the setup data to the paywall page's script
        runOnUiThread {
            // For example, setupJson {"a":1} is sent as window.setup("{\"a\":1}").
            webView?.evaluateJavascript("window.setup(${gson.toJson(setupJson)})", null)
        }
    }

    /**
     * Returns the cn or en text of the discount, or "" when the discount, its text or that
     * language entry is null.
     */
    private fun getDiscountText(discount: Discount?, isCn: Boolean): String {
        return if (discount != null) {
            if (isCn) {
                discount.text?.cn
            } else {
                discount.text?.en
            }
        } else {
            null
        }
            ?: ""
    }

    /**
     * Five block types count as pre-tier; every other name, known or not, counts as pro for
     * colours, features and the feature dialog.
     */
    internal fun isPreTierBlock(): Boolean {
        return listOf(
            CALL_OUT.type,
            BOO_MARK.type,
            TIME_REMINDER.type,
            CODE_BLOCK.type,
            MATH_BLOCK.type
        ).contains(paywallBlockName)
    }

    /**
     * Both outline names log a block selection labeled "peltelio_outline_block" with the note
     * guid; every other block just closes.
     */
    override fun cancel() {
        when (paywallBlockName) {
            "outline", "outlineMode" -> {
                PeltelioTracker.trackLabeledEvent(
                    "peltelio",
                    "block_selection",
                    "peltelio_outline_block",
                    noteGuid
                )
            }
        }
        finish()
    }

    /**
     * Every finish, including the ones in cancel and onUpgrade, replaces the default exit
     * animation with a fade-out.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(NO_FLAGS, R.anim.fade_out)
    }

    /**
     * For example, "outline" with a free trial gives "ctxt_peltelio_outline_freetrial", and
     * without one gives "ctxt_peltelio_outline_limit".
     */
    internal fun buildContextName(hasFreeTrial: Boolean): String {
        return String.format(
            if (hasFreeTrial) {
                "ctxt_peltelio_%s_freetrial"
            } else {
                "ctxt_peltelio_%s_limit"
            },
            paywallBlockName
        )
    }

    /**
     * keyFormat gets the block name in its %s, so "click_upgrade_alert_%s" with "outline" gives
     * "click_upgrade_alert_outline", and the note guid is sent as a NOTE_ID dimension.
     */
    private fun trackBlockSelection(keyFormat: String) {
        Tracker.trackEvent(
            "peltelio",
            "block_selection",
            String.format(keyFormat, paywallBlockName),
            mapOf(AnalyticsDimension.NOTE_ID to noteGuid)
        )
    }

    /**
     * Logs a "peltelio" event whose label is the context name built from the given trial flag, not
     * from hasFreeTrialDiscount.
     */
    internal fun trackUpsellEvent(action: String, hasFreeTrial: Boolean) {
        Tracker.trackEvent("peltelio", action, buildContextName(hasFreeTrial), null)
    }

    /**
     * Builds the context name passed to the carousel, logs the upgrade in the native or web style,
     * opens the carousel and closes this activity.
     */
    override fun onUpgrade(upgradeType: PaywallBridge.UpgradeType) {
        val isOutlineBlock = (
            paywallBlockName == "outline" ||
                paywallBlockName == "outlineMode"
            )
        // Type 1 picks the free-trial forms: "outline" gives
        // "click_freetrial_alert_upgrade_outline", while a block such as "codeBlock" would give
        // "ctxt_peltelio_codeBlock_freetrial"; any other type picks the upgrade or "_limit" forms.
        val ctxtName = if (upgradeType?.type == 1) {
            if (isOutlineBlock) {
                String.format("click_freetrial_alert_upgrade_%s", paywallBlockName)
            } else {
                String.format(
                    "ctxt_peltelio_%s_freetrial",
                    paywallBlockName
                )
            }
        } else {
            if (isOutlineBlock) {
                String.format("click_upgrade_alert_%s", paywallBlockName)
            } else {
                String.format("ctxt_peltelio_%s_limit", paywallBlockName)
            }
        }
        // Native-dialog blocks log "accepted_upsell" with hasFreeTrialDiscount, whatever the
        // upgrade type, while web blocks log a block selection that depends on the type.
        if (isKnownBlock) {
            Tracker.trackEvent(
                "peltelio",
                "accepted_upsell",
                buildContextName(hasFreeTrialDiscount),
                null
            )
        } else {
            when (upgradeType?.type) {
                1 -> {
                    trackBlockSelection("click_freetrial_alert_upgrade_%s")
                }
                else -> {
                    trackBlockSelection("click_upgrade_alert_%s")
                }
            }
        }

        // The promo code is passed in both code slots, and "" is used when none is given; if
        // baseContext is null no carousel opens, but the activity still finishes.
        baseContext?.also {
            startActivity(
                NewTierCarouselActivity.newOpaqueCommerceIntent(
                    account,
                    it,
                    true,
                    ServiceLevel.PRO,
                    ctxtName,
                    upgradeType?.promoCode ?: "",
                    upgradeType?.promoCode ?: ""
                )
            )
        }
        finish()
    }

    /**
     * Keep stops shrinking tools from removing or renaming these classes, which Gson fills by
     * reflection.
     */
    @Keep
    data class Text(
        @JsonField("cn")
        val cn: String?,
        @JsonField("en")
        val en: String?
    )

    /**
     * Matches JSON shaped like {"promo_code": ..., "text": {"cn": ..., "en": ...}}, and any key
     * may be missing, leaving that field null.
     */
    @Keep
    data class Discount(
        @JsonField("promo_code")
        val promoCode: String?,
        @JsonField("text")
        val text: Text?
    )
}
