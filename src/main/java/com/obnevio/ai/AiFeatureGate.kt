package com.obnevio.ai

import android.content.Context
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import ai.AiFunction
import channel.ChannelUtils
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.AppPrefs
import com.evernote.repository.AiSwitchRepository
import com.evernote.ui.WebActivity
import com.evernote.util.AccountUtils
import com.evernote.util.Base64Util
import com.evernote.util.StringUtils
import com.evernote.util.StringUtils2
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.ai.commercial.AiPaywallRemindManager
import com.obnevio.ai.preview.AITrackHelper
import app.config2.ConfigManager
import logging3.Timber as DebugLogger
import deeplink.DeepLinkHelper
import ai.start.AiStartDialog
import logging3.Timber as AppLog
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * AI Feature Gate - checks whether AI features are available and shows the AI apply dialog.
 */
object AiFeatureGate : KoinComponent {

    // ==================== Core Checks ====================

    private val maxSupportVersionCode = ConfigManager.getInstance()
        .getValue("obnevio_huawei_channel_ai_max_version", 2029446)

    internal val repository: AiSwitchRepository by inject()

    private fun isAiFlagEnabled(): Boolean =
        ConfigManager.getInstance().getValue("obnevio_ai_enable", false)

    fun isTalkAiEnabled(): Boolean =
        ConfigManager.getInstance().getValue("obnevio_talk_ai_enable_new", true)

    fun getAiPlanCode(): Int =
        if (AiPaywallRemindManager.isCommercialEnabled()) {
        14
    } else {
        0
    }

    /**
     * AI is on whenever the base flag is on, except on the Huawei channel with its own switch off,
     * where the stored first-seen version decides instead.
     */
    fun isAiAllEnabled(): Boolean {
        val baseEnabled = isAiFlagEnabled()
        if (!baseEnabled) {
            return false
        }
        // Huawei channel specific check
        if (isHuaweiChannel() && !isHuaweiChannelAiEnabled()) {
            return isHuaweiVersionSupported()
        }
        return true
    }

    fun isAiDisclaimerAgreed(): Boolean = AppPrefs.AI_DISCLAIMER_AGREED.value

    /**
     * Returns true when the account's mobile field is non-empty; shouldShowBindMobile and
     * checkBindMobile use it in that sense.
     */
    fun isMobileUnbound(): Boolean = !StringUtils2.isEmpty(
        AccountUtils
            .accountManager()
            .account
            .accountInfo
            .boundMobile
    )

    /**
     * The channel match ignores case, so "HUAWEI-CN" counts as well.
     */
    fun isHuaweiChannel(): Boolean = "huawei-cn".equals(
        ChannelUtils.getChannel(Evernote.getAppContext(), "android"),
        ignoreCase = true
    )

    fun isHuaweiChannelAiEnabled(): Boolean =
        ConfigManager.getInstance().getValue("obnevio_huawei_channel_ai_enable", true)

    /**
     * Remembers the version the user had when first checked on the Huawei channel.
     *
     * @return true if that version is not above the configured maximum
     */
    fun isHuaweiVersionSupported(): Boolean {
        // This key is written only on the first check, so later calls keep comparing the same
        // stored version even after the app is upgraded.
        var preVersion = AppPreferences.getDefaultPreferences()
            .getInt("huawei_channel_hide_ai__version", -1)
        if (preVersion == -1) {
            preVersion = AppPreferences.getDefaultPreferences().getInt(
                "prev_version_code",
                -1
            )
            // With no recorded previous version, the fixed code from the log line below is stored
            // instead.
            if (preVersion == -1) {
                preVersion = 2032064
            }
            if (AppLog.isLoggable(4, null)) {
                AppLog.log(
                    4,
                    null,
                    null,
                    "EVER_AI: huawei channel current version:2032064," +
                            "pre version:$preVersion,max support version:$maxSupportVersionCode"
                )
            }
            // The inner apply is Kotlin's scope function; the trailing apply() commits the edit.
            AppPreferences.getDefaultPreferences().edit().apply {
                putInt("huawei_channel_hide_ai__version", preVersion)
            }.apply()
        }
        // maxSupportVersionCode is read from config once, when this object is initialised.
        // Example: a stored 2029000 against the default maximum 2029446 gives true, and a stored
        // 2032064 gives false.
        return preVersion <= maxSupportVersionCode
    }

    fun shouldShowBindMobile(): Boolean = isAiDisclaimerAgreed() && isMobileUnbound()

    fun launchAiReport(
        context: Context?,
        complaintType: AiFunction,
        requestId: String?
    ) {
        // A null context returns silently and opens no report page.
        if (context == null) return
        // Any failure while building the URL or starting the activity is logged at level 6 and
        // swallowed, so the caller gets no signal.
        try {
            val myAccount = AccountUtils.accountManager().account
            val serviceUrl = myAccount.accountInfo.serviceUrl()
            // uid is the Base64 of the decimal userId string.
            val uid = Base64Util.encodeBase64(
                java.lang.String.valueOf(myAccount.userId)
            )
            val from = complaintType.value
            // A null requestId becomes an empty value, so the parameter is always present in the
            // URL.
            val targetUrl = if (requestId == null) "" else requestId
            val url = "$serviceUrl/page/ai-report?requestId=$targetUrl&from=$from&uid=$uid"
            context.startActivity(
                WebActivity.createFullIntent(
                    context,
                    Uri.parse(url),
                    true,
                    true,
                    false,
                    true
                )
            )
        } catch (e: Throwable) {
            if (AppLog.isLoggable(6, null)) {
                AppLog.log(6, null, null, "EVER_AI: launchAIReport() error:::$e")
            }
        }
    }

    // ==================== Disclaimer & Agreement ====================

    fun openAiUrl(context: android.content.Context, url: String) {
        if (AppLog.isLoggable(4, null)) {
            AppLog.log(4, null, null, "EVER_AI: openUrl url=$url")
        }
        // URLs that DeepLinkHelper supports open through it; all others open as a promo web page.
        val intent = if (DeepLinkHelper.isDeepLinkSupported(url)) {
            DeepLinkHelper.getIntentForDeepLink(
                AccountUtils.accountManager().account,
                context,
                url
            )
        } else {
            WebActivity.createPromoIntent(
                context,
                android.net.Uri.parse(url),
                null
            )
        }
        // When no intent is produced, nothing opens and no error is reported.
        if (intent != null) {
            context.startActivity(intent)
        }
    }

    /**
     * Stores whether the user agreed to the AI disclaimer.
     *
     * @param agreed the value to store
     */
    fun setAiDisclaimerAgreed(agreed: Boolean) {
        AppPrefs.AI_DISCLAIMER_AGREED.setValue(agreed)
        DebugLogger.d { "setAiDisclaimerAgreeValue value=$agreed" }
    }

    // ==================== Feature Checks ====================

    /**
     * Checks if AI features are available: off while the channel is under review,
     * otherwise as [isAiAllEnabled] says.
     */
    fun isAiAvailable(): Boolean {
        // AI stays off while the channel is under review
        if (ConfigManager.getInstance().isUnderChannelReview) return false

        // AI switched off by config or for this channel
        if (!isAiAllEnabled()) return false

        return true
    }

    /**
     * Checks if the AI entry point should be shown in the UI.
     */
    fun shouldShowEntryAi(): Boolean {
        // AI stays off while the channel is under review
        if (ConfigManager.getInstance().isUnderChannelReview) return false

        // AI switched off by config or for this channel
        if (!isAiAllEnabled()) return false

        // feature switch is not on
        return isEntryAiEnabled() && EverAiPreferenceConfig.isFileAnalysisSwitchOn()
    }

    /**
     * Checks if the AI assistant entry should be shown.
     */
    fun shouldShowEntryAiAssistant(): Boolean {
        // AI stays off while the channel is under review
        if (ConfigManager.getInstance().isUnderChannelReview) {
            if (AppLog.isLoggable(3, null)) {
                AppLog.log(3, null, null, "EVER_AI: showEntryAiAssistant ConfigurationManager.getInstance().underChannelReview()=true")
            }
            return false
        }

        // AI switched off by config or for this channel
        if (!isAiAllEnabled()) {
            if (AppLog.isLoggable(3, null)) {
                AppLog.log(3, null, null, "EVER_AI: showEntryAiAssistant !isAIAllEnable()=true")
            }
            return false
        }
        // config AI assistant entry is not enabled
        if (!ConfigManager.getInstance().getValue(
                "obnevio_ai_assistant_enable",
                false
            )) {
            if (AppLog.isLoggable(3, null)) {
                AppLog.log(3, null, null, "EVER_AI: showEntryAiAssistant !ConfigurationManager.getInstance().getConfig(KEY_APOLLO_SHOW_ENTRY_AI_ASSISTANT, false)=true")
            }
            return false
        }
        // Without an agreed disclaimer the entry is still shown; once agreed, the settings switch decides
        if (!isAiDisclaimerAgreed() || !EverAiPreferenceConfig.isPelteLioSwitchOn()) {
            if (AppLog.isLoggable(3, null)) {
                AppLog.log(3, null, null, "EVER_AI: showEntryAiAssistant Pref.AI_DISCLAIMER_AGREED.exists()=$this")
            }
            if (isAiDisclaimerAgreed()) {
                return false
            }
        }
        return true
    }

    /**
     * Checks if the AI config flag is enabled for the current user.
     *
     * @return true if AI config is enabled for user, false otherwise
     */
    fun isAiConfigEnabledForUser(): Boolean {
        // AI stays off while the channel is under review
        if (ConfigManager.getInstance().isUnderChannelReview) return false

        return isAiFlagEnabled()
    }

    /**
     * Checks if the Talk AI feature should be shown.
     *
     * @return true if Talk AI feature should be shown
     */
    fun shouldShowTalkAi(): Boolean {
        // AI stays off while the channel is under review
        if (ConfigManager.getInstance().isUnderChannelReview) {
            if (AppLog.isLoggable(3, null)) {
                AppLog.log(3, null, null, "EVER_AI: showTalkAi ConfigurationManager.getInstance().underChannelReview()=true")
            }
            return false
        }

        // AI switched off by config or for this channel
        if (!isAiAllEnabled()) {
            if (AppLog.isLoggable(3, null)) {
                AppLog.log(3, null, null, "EVER_AI: showTalkAi !isAIAllEnable()=true")
            }
            return false
        }

        //account is not eligible
        if (AccountUtils.accountManager().account.isSecondary()) {
            if (AppLog.isLoggable(3, null)) {
                AppLog.log(3, null, null, "EVER_AI: showTalkAi Global.accountManager().account.isLegacyBusinessAccount=true")
            }
            return false
        }

        // The config flag defaults to true here, so the user setting usually decides.
        return isTalkAiEnabled() && EverAiPreferenceConfig.isAiAssistantSwitchOn()
    }

    /**
     * The default is false, so the entry stays hidden while the config has no value.
     */
    fun isEntryAiEnabled(): Boolean =
        ConfigManager.getInstance().getValue("obnevio_entry_ai_enable", false)

    // ==================== Apply Dialog ====================

    /**
     * Runs [launchCallback] after the mobile check if the disclaimer is agreed,
     * otherwise shows the AI apply dialog first.
     */
    @JvmStatic
    fun showAiApplyDialog(
        activity: FragmentActivity,
        showType: Int = 1,
        launchCallback: (() -> Unit)?
    ) {
        // Users who already agreed skip the dialog and go straight to the mobile check.
        if (isAiDisclaimerAgreed()) {
            checkBindMobile(activity) { launchCallback?.invoke() }
            return
        }
        // checkBindMobile is deferred until the dialog listener reports agreement.
        val agreeCallback: () -> Unit = { checkBindMobile(activity, launchCallback) }
        AiStartDialog(
            activity,
            R.style.amsc_free_trial_Dialog,
            AiApplyDialogListener(agreeCallback, activity),
            showType
        ).show()
    }

    /**
     * Like [showAiApplyDialog], with [cancelCallback] run when the dialog is cancelled.
     */
    @JvmStatic
    fun showAiApplyDialogWithCancel(
        activity: FragmentActivity,
        showType: Int = 1,
        launchCallback: (() -> Unit)?,
        cancelCallback: (() -> Unit)?
    ) {
        if (isAiDisclaimerAgreed()) {
            checkBindMobile(activity) { launchCallback?.invoke() }
        } else {
            val agreeCallback: () -> Unit = { checkBindMobile(activity, launchCallback) }
            // Wrapped so that a null cancelCallback does nothing.
            val onCancel: () -> Unit = { cancelCallback?.invoke() }
            AiStartDialog(
                activity,
                R.style.amsc_free_trial_Dialog,
                AiApplyDialogWithCancelListener(onCancel, agreeCallback, activity),
                showType
            ).show()
        }
    }

    /**
     * Runs [action] where AI may be used: with AI switched off (channel review, config, channel) a
     * toast says the service is unavailable and nothing runs; otherwise the AI apply dialog (for a
     * user who has not agreed yet) and the mobile check come first, as for every AI entry.
     */
    @JvmStatic
    fun runWithAiAccess(activity: FragmentActivity, action: () -> Unit) {
        if (!isAiAvailable()) {
            ToastUtils.show(R.string.pdf_ai_error_tip_service_unavailable)
            return
        }
        showAiApplyDialog(activity, 1, action)
    }

    /**
     * Opens an AI feature's own place with [text] to go on from, under the same AI checks as every
     * AI entry ([runWithAiAccess]). AI writing opens a new super note (the editor whose AI writing
     * mode writes into the note) made from the text, as the home header's super-note entry opens
     * it. The other features are used inside their screens (chat over a PDF, tidy-up, talk to my
     * notes) and take no text from outside: for them the attempt is only logged.
     */
    fun openFeature(activity: FragmentActivity, function: AiFunction, text: String?) {
        if (function != AiFunction.YXBJ_AI_WRITING) {
            if (AppLog.isLoggable(5, null)) {
                AppLog.log(5, null, null, "EVER_AI: openFeature() ${function.value} has no entry that takes text")
            }
            return
        }
        runWithAiAccess(activity) {
            val intent = com.obnevio.utils.QuickNoteHelper.buildQuickNoteIntent(
                activity, android.content.Intent(), com.evernote.ui.skittles.Skittle.SUPER_NOTE, true, "", ""
            ) ?: return@runWithAiAccess
            com.obnevio.utils.QuickNoteHelper.putNotebookGuidExtra(intent)
            AccountUtils.accountManager().putAccountExtra(intent, AccountUtils.defaultAccount())
            if (!text.isNullOrEmpty()) {
                intent.putExtra(android.content.Intent.EXTRA_TEXT, text)
            }
            trackAiEvent(function.value, "continue_in_editor")
            activity.startActivity(intent)
        }
    }

    /**
     * Asks the user to bind a mobile number when the account has none, else runs [bindCallback].
     */
    internal fun checkBindMobile(activity: FragmentActivity, bindCallback: (() -> Unit)?) {
        // The prompt appears only when the mobile field is empty and isBindMobile is false;
        // otherwise bindCallback runs at once.
        if (!isMobileUnbound() && !AccountUtils.accountManager().account.accountInfo.isBindMobile) {
            if (AppLog.isLoggable(3, null)) {
                AppLog.log(3, null, null, "EVER_AI: checkBindMobile isBindMobile()=false, trying binding phone")
            }
            // bindCallback runs before the success toast is shown.
            val callback: () -> Unit = {
                if (AppLog.isLoggable(3, null)) {
                    AppLog.log(3, null, null, "EVER_AI: checkBindMobile showBindMobileTipDialog callback")
                }
                bindCallback?.invoke()
                ToastUtils.show(R.string.mobile_bind_success)
            }
            // runOnUiThread runs the task at once when already on the UI thread, otherwise it
            // posts it there.
            activity.runOnUiThread(ActionRunnable(activity, callback, 0))
        } else {
            bindCallback?.invoke()
        }
    }

    // ==================== Tracking ====================

    fun trackAiEvent(trackCategory: String?, trackAction: String) {
        AITrackHelper.trackByParams({
            category = trackCategory.orEmpty()
            action = trackAction
        })
    }

    fun trackAiEventWithLabel(trackCategory: String?, trackAction: String, eventLabel: String) {
        AITrackHelper.trackByParams({
            category = trackCategory.orEmpty()
            action = trackAction
            label = eventLabel
        })
    }

    fun trackFileAiClick(fileName: String?, fromPelteLio: Boolean) {
        val fileType = StringUtils.getFileExtension(fileName)
        // The event category depends on where the click came from.
        val trackCategory = if (fromPelteLio) {
            "peltelio_file_ai"
        } else {
            "uno_file_ai"
        }
        // PDF is checked first, and "DOC" also matches "DOCX". Other types, and a null type, send
        // no event.
        if (fileType?.contains("PDF", ignoreCase = true) == true) {
            trackAiEventWithLabel(trackCategory, "list_ai_click", "pdf")
        } else if (fileType?.contains("DOC", ignoreCase = true) == true) {
            trackAiEventWithLabel(trackCategory, "list_ai_click", "word")
        }
    }
}
