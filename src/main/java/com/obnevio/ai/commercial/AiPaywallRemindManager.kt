/*
 * Decides what happens when the user asks to open the AI feature. Either the launch callback runs
 * at once, or an apply dialog or a one-time paywall reminder popup comes first. prepareLaunchAI
 * walks the checks in order. For users without a higher service level and with the commercial flag
 * off, it consults the local prefs, then the network, then the server through recordStore. Closing
 * the popup writes the local flag, reports to the server and then launches. chargePopupState and
 * firstLaunchDone live only in memory for the process, while the two shown flags persist in
 * AppPrefs.
 */
package com.obnevio.ai.commercial

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.evernote.util.AccountUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.coroutineScope
import com.evernote.AppPrefs
import com.evernote.ApplicationComponent
import com.evernote.android.ce.event.ActionConsumer
import com.evernote.util.LocaleUtil
import com.obnevio.R
import com.obnevio.ai.AiFeatureGate
import com.obnevio.task.util.NetworkUtil
import app.component.ComponentResolver
import app.config2.ConfigManager
import app.image.ServiceLevel

/**
 * AI付费提醒
 *
 */
object AiPaywallRemindManager {

    /**
     * Starts as null. It becomes false once the popup is shown or the server reports a record, and
     * true when the server reports none or gives null. prepareLaunchAI asks the server again only
     * while it is null or true.
     */
    private var chargePopupState: Boolean? = null
    /**
     * Set by the first call of prepareLaunchAI in either branch, so later calls that pass the gate
     * launch directly.
     */
    private var firstLaunchDone = false//首次启动AI标记，只在下次启动生效

    /**
     * Created on first use, so no handler exists until a server fetch or report is needed.
     */
    private val recordStore by lazy { AICommercialHandler() }

    /**
     * onLaunch may run at once, after the popup is dismissed, or through LaunchCheckCallback once
     * the server replies. text is only forwarded to the apply dialog.
     */
    @JvmStatic
    fun prepareLaunchAI(
        activity: FragmentActivity,
        text: Int = 1,
        onLaunch: (() -> Unit)?
    ) {
        val needBindMobile =
            AiFeatureGate.shouldShowBindMobile()//FALSE为未同意AI协议或未绑手机号
        if (needBindMobile) {
            if (firstLaunchDone) {
                //非首次进入AI
                logDebug("prepareLaunchAI not first launch, launch directly")
                onLaunch?.invoke()
            } else {
                //首次进入AI
                firstLaunchDone = true
                // Super VIP users and anyone whose service level value is above BASIC skip the
                // reminder entirely.
                if (AccountUtils.accountManager().account.accountInfo.isSuperVip() || AccountUtils.accountManager().currentAccount().info().serviceLevel().value > ServiceLevel.BASIC.value) {
                    logDebug("prepareLaunchAI ai or super man, launch directly")
                    onLaunch?.invoke()
                } else {
                    logDebug("prepareLaunchAI first launch, check to show charge popup")
                    // When the remote config flag is on, no reminder is shown and AI launches.
                    if (isCommercialEnabled()) {
                        logDebug("checkShowAIPaywallUpComingRemind ai commercial disabled, launch ai")
                        onLaunch?.invoke()
                    } else {
                        //首次进入 非商业化AI、无会员 需要提示付费
                        if (AppPrefs.aiChargePopupShown.exists() && AppPrefs.aiChargePopupShown.value) {
                            logDebug("checkShowAIPaywallUpComingRemind local record, launch ai")
                            onLaunch?.invoke()
                            //兼容处理，检查并通知服务端
                            if (!(AppPrefs.aiChargePopupShownRecord.exists() && AppPrefs.aiChargePopupShownRecord.value)) {
                                logDebug("checkShowAIPaywallUpComingRemind local record, notify server to record")
                                recordPaywallUpComingShown(activity)
                            } else {
                                logDebug("checkShowAIPaywallUpComingRemind local and server record")
                            }
                            return
                        }
                        // Offline, the popup is shown without asking the server. Its dismissal
                        // saves the local flag and defers the server report until connectivity
                        // returns.
                        if (!NetworkUtil.isNetworkConnected()) {
                            logDebug("checkShowAIPaywallUpComingRemind network is not available, show paywall upcoming remind and local record")
                            showAIChargePopup(activity, onLaunch)
                            return
                        }
                        if (chargePopupState == null || chargePopupState == true) {
                            remoteCheckShowAIPaywallUpComingRemind(activity, onLaunch)
                        }
                    }
                }
            }
        } else {
            logDebug("prepareLaunchAI user doesn't agree ai protocol or bind mobile")
            AiFeatureGate.showAiApplyDialog(activity, text, onLaunch)
            firstLaunchDone = true
        }
    }

    /**
     * Asks the server whether the popup was already shown and passes the answer to
     * LaunchCheckCallback: true when recorded, false when not recorded or when the result is null.
     * chargePopupState is updated before the callback runs.
     */
    private fun <T : FragmentActivity> remoteCheckShowAIPaywallUpComingRemind(
        activity: T,
        onLaunch: (() -> Unit)?
    ) {
        val launchCallback = LaunchCheckCallback(onLaunch, activity)
        // The activity's lifecycle coroutine scope ties the request to the activity, so it is
        // cancelled when that lifecycle is destroyed.
        recordStore.fetchChargePopupStatus(activity.lifecycle.coroutineScope) { s ->
            logDebug("remoteCheckShowAIPaywallUpComingRemind getAIChargePopupStatus status=$s")
            when (s) {
                true -> {
                    logDebug("remoteCheckShowAIPaywallUpComingRemind server had record")
                    setChargePopupState(false)
                    launchCallback.invoke(true)
                }

                false, null -> {
                    logDebug("remoteCheckShowAIPaywallUpComingRemind server may not record")
                    setChargePopupState(true)
                    launchCallback.invoke(false)
                }
            }
        }
    }

    /**
     * Sets aiChargePopupShownRecord only on a true result. A false or null result leaves it unset,
     * so a later prepareLaunchAI with the local flag set tries the report again.
     */
    private fun <T : FragmentActivity> recordPaywallUpComingShown(activity: T) {
        logDebug("recordAIPaywallUpComingShown")
        if (!NetworkUtil.isNetworkConnected()) {
            logDebug("recordAIPaywallUpComingShown, network is not available, try later")
            //如果网络不可用，挂载一个网络检测代码，网络恢复后自动上报
            tryRecordWhenNetworkAvailable(activity)
            return
        }
        recordStore.recordAIChargePopupState(activity.lifecycle.coroutineScope) {
            logDebug("recordAIPaywallUpComingShown recordAIChargePopupState result=$it")
            when (it) {
                true -> {
                    logDebug("recordAIPaywallUpComingShown recordAIChargePopupState success")
                    logDebug("setServerRecordAIPaywallUpcomingShown")
                    AppPrefs.aiChargePopupShownRecord.setValue(true)
                }

                false, null -> {
                    logDebug("recordAIPaywallUpComingShown recordAIChargePopupState failed")
                }
            }
        }
    }

    /**
     * Subscribes to connectivity changes and reruns the report on the main thread each time the
     * stream emits true. A failure to resolve the component or to subscribe is logged and
     * swallowed.
     */
    private fun <T : FragmentActivity> tryRecordWhenNetworkAvailable(activity: T) {
        logDebug("tryRecordWhenNetworkAvailable")
        try {
            val appComponent =
                ComponentResolver.resolve(
                    activity.applicationContext,
                    ApplicationComponent::class.java
                )
            appComponent.rxBinding.observeConnectivity()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(ActionConsumer({ available ->
                    if (available == true) {
                        logDebug("tryRecordWhenNetworkAvailable, network is available, try now")
                        recordPaywallUpComingShown(activity)
                    }
                },5), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
        } catch (e: Exception) {
            // Logged only when level 6 is loggable.
            if (logging3.Timber.isLoggable(6, null)) {
                logging3.Timber.log(6, null, e, "tryRecordWhenNetworkAvailable error")
            }
        }
    }

    /**
     * chargePopupState is set to false before anything is shown. The dialog window background is
     * made transparent so only the inflated layout is visible.
     */
    internal fun <T : FragmentActivity> showAIChargePopup(
        activity: T,
        onLaunch: (() -> Unit)?
    ) {
        logDebug("showAIChargePopup")
        setChargePopupState(false)
        val popupView =
            LayoutInflater.from(activity).inflate(R.layout.layout_popup_ai_charge_remind, null)
        val alertDialogBuilder = AlertDialog.Builder(activity)
        alertDialogBuilder.setView(popupView)
        alertDialogBuilder.setCancelable(true)
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupView.findViewById<View>(R.id.iv_close)
            .setOnClickListener(DismissClickListener(alertDialog, 0))
        val contentImageView = popupView.findViewById<ImageView>(R.id.iv_content)
        // Chinese locales get the chs image and all other locales get the eng image.
        val currentLanguageLocale = contentImageView.resources.configuration.locale
        if (LocaleUtil.isChineseLocale(currentLanguageLocale)) {
            contentImageView.setImageResource(R.drawable.bg_ai_paywall_upcoming_chs)
        } else {
            contentImageView.setImageResource(R.drawable.bg_ai_paywall_upcoming_eng)
        }
        // The dialog is cancelable, so the close button, back press or cancel all end in
        // onPopupDismissed. The user therefore reaches AI after seeing the popup.
        alertDialog.setOnDismissListener { di ->
            onPopupDismissed(activity, onLaunch, di)
        }
    }

    /**
     * The local flag is written first, so a repeat call takes the local-record path even while the
     * server report is pending. The report comes next and the launch last.
     */
    fun onPopupDismissed(
        activity: FragmentActivity,
        onLaunch: (() -> Unit)?,
        di: DialogInterface
    ) {
        logDebug("setLocalRecordAIPaywallUpComingShown")
        AppPrefs.aiChargePopupShown.setValue(true)
        recordPaywallUpComingShown(activity)
        onLaunch?.invoke()
    }

    /**
     * Reads the remote config flag, with false as the default.
     */
    fun isCommercialEnabled(): Boolean {
        return ConfigManager.getInstance().getValue("obnevio_ai_commercial_enable", false)
    }


    /** Sets the local copy of the server's record that the upcoming-paywall popup was shown. */
    internal fun recordServerPaywallShown() {
        AppPrefs.aiChargePopupShownRecord.setValue(true)
    }

    fun setChargePopupState(state: Boolean?) {
        chargePopupState = state
    }

    /**
     * Logs with a fixed prefix, only when level 3 is loggable.
     */
    internal fun logDebug(message: String) {
        if (logging3.Timber.isLoggable(3, null)) {
            logging3.Timber.log(3, null, null, "ai_commercialAICommercialUtil $message")
        }
    }
}
