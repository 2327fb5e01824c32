/*
 * Runs the export of a note or material: checkAndExport checks the network and account level, and
 * for PREMIUM and PRO accounts it queries the connection endpoint before showing the confirm
 * prompt. The prompt's OK button calls startExport, which stores a non-cancelable progress dialog
 * in progressDialog and posts the syncImport request with ExportCallback. That callback dismisses
 * the dialog and hands the reply to handleExportResponse or reportExportFailed. Success shows a
 * toast and a notification. Failures go through showExportError, which uses the current foreground
 * activity or falls back to a notification. Type 3 selects the material strings and tracking
 * names, and every other type selects the note ones.
 */
package com.obnevio.c2t

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.method.LinkMovementMethod
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import analytics.AnalyticsDimension
import app.image.ServiceLevel
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.notifications.ENNotificationsBuilder
import com.evernote.paymentNew.PayTab.base.model.PaymentHelper
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.evernote.util.NotificationUtil
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.abtest.PlanType
import com.obnevio.c2t.bean.C2tCheckConnectionResponseBean
import com.obnevio.library.bean.Material
import com.obnevio.mindmap.analytics.MindMapAnalyticsEvent
import com.obnevio.mindmap.paywall.PayWallRouter
import com.obnevio.retrofit.bean.velvitra.CommonResponseBean
import filetype.FileTypeUtils
import app.net.callback.ResponseHandler as Callback
import interceptor.AppEventBusHolder
import com.obnevio.library.types.SyncState
import org.jetbrains.anko.alert
import org.jetbrains.anko.cancelButton
import org.jetbrains.anko.okButton

object C2tExporter {

    /**
     * The singleton holds one dialog reference, so a second startExport overwrites it, and only
     * the latest dialog can then be dismissed through it.
     */
    private var progressDialog: DialogInterface? = null

    /**
     * The message is one of four strings chosen by isMaterial and isFreeAccount; for example, type
     * 3 on a free account shows the material free-version tips. Only OK starts the export, and
     * Cancel just closes the dialog.
     */
    fun showExportPrompt(activity: Activity, type: Int, guid: String?) {

        val isMaterial = isMaterial(type)
        val track = if (isMaterial) "material_confirm_export_prompt" else "note_confirm_export_prompt"
        C2tUtils.trackEvent(track, "show")
        activity.alert {
            titleResource = if (isMaterial) {
                R.string.export_material_to_et
            } else {
                R.string.export_note_to_et
            }
            messageResource = if (isMaterial) {
                if (C2tUtils.isFreeAccount()) {
                    R.string.export_material_to_et_prompt_free_version_tips
                } else {
                    R.string.export_material_to_et_prompt_tips
                }
            } else {
                if (C2tUtils.isFreeAccount()) {
                    R.string.export_note_to_et_prompt_free_version_tips
                } else {
                    R.string.export_note_to_et_prompt_tips
                }
            }
            cancelButton { }
            okButton {
                startExport(activity, type, guid)
            }
        }.apply {
            show()
        }
    }

    /**
     * The reply arrives through a network callback that has no activity, so the foreground
     * activity is looked up at failure time. If there is none, or it is finishing, content becomes
     * the notification text and title its title.
     */
    private fun showExportError(
        type: Int,
        @StringRes title: Int?,
        @StringRes content: Int,
        action:  (activity: Activity) -> Unit
    ) {
        C2tUtils.trackEvent(if (isMaterial(type)) "material_export_failed" else "note_export_failed", "show")
        val top = AccountUtils.visibility().getCurrentActivity()
        if (top == null || top.isFinishing) {
            // The named argument passes title even when it is null, which overrides the default
            // and posts the notification without a title.
            showNotification(context = Evernote.getAppContext(), type = type, titleRes = title, messageRes = content)
        } else {
            action.invoke(top)
        }
    }

    /**
     * Calling this with no dialog showing does nothing, because of the null-safe call and the
     * reset to null.
     */
    fun dismissDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    /**
     * This is the transport-failure path; without a usable activity it posts an untitled
     * notification with the export_failed text.
     */
    fun reportExportFailed(type: Int) {
        showExportError(type, null, R.string.export_failed) {
            it.alert {
                titleResource = R.string.export_failed
                messageResource = R.string.export_material_to_et_failed_tips
                okButton {
                }
            }.apply {
                show()
            }
        }
    }

    /**
     * Only 3 is material, and any other value, including unknown ones, is handled as a note.
     */
    internal fun isMaterial(type: Int): Boolean {
        return when (type) {
            3 -> true
            else -> false
        }
    }

    /**
     * The body is parsed as CommonResponseBean and branches on commonResponse.status. A null or
     * empty body takes the same generic failure path as an unknown status.
     */
    fun handleExportResponse(body: String?, type: Int) {
        if (body != null && body.isNotEmpty()) {
            val responseBean = Gson().fromJson(body, CommonResponseBean::class.java)
            when (responseBean.commonResponse.status) {
                // With success = true, the notification's title and message both come from the
                // showNotification defaults, for example export_material_to_et_success for type 3.
                0 -> {
                    C2tUtils.trackEvent(if (isMaterial(type)) "material_export_success" else "note_export_success", "show")
                    ToastUtils.show(R.string.export_success)
                    showNotification(success = true, type = type)
                }
                // If no activity is usable, the notification for this status uses export_failed as
                // its title and the bind reminder as its text.
                13015 -> {
                    showExportError(type, R.string.export_failed, R.string.before_export_bind_et_reminder) {
                        it.alert {
                            titleResource = R.string.before_export_bind_et_reminder
                            messageResource = R.string.to_local_connect
                            okButton {
                            }
                        }.apply {
                            show()
                        }
                    }
                }
                // Both buttons only close the dialog.
                13019 -> {
                    showExportError(type, R.string.export_failed, R.string.export_failed_upgrade_et) {
                        it.alert {
                            titleResource = R.string.export_failed
                            messageResource = R.string.export_failed_upgrade_et
                            okButton {
                            }
                            cancelButton { }
                        }.apply {
                            show()
                        }
                    }
                }
                else -> {
                    showExportError(type, null, R.string.export_failed) {
                        it.alert {
                            titleResource = R.string.export_failed
                            messageResource = R.string.export_material_to_et_failed_tips
                            okButton {
                            }
                        }.apply {
                            show()
                        }
                    }
                }
            }
        } else {
            showExportError(type, null, R.string.export_failed) {
                it.alert {
                    titleResource = R.string.export_failed
                    messageResource = R.string.export_material_to_et_failed_tips
                    okButton {
                    }
                }.apply {
                    show()
                }
            }
        }
    }

    internal fun dismissProgress() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    /**
     * Defaults are computed on each call from the earlier parameters. With success false the
     * message is export_failed; with success true and type 3 it is the material success text. The
     * title defaults by type, but a caller may pass null to drop it. Every post uses id 81 for the
     * current account.
     */
    private fun showNotification(
        context: Context = Evernote.getAppContext(),
        type: Int,
        success: Boolean = false,
        @StringRes titleRes: Int? = if (isMaterial(type)) R.string.export_material_to_et else R.string.export_note_to_et,
        @StringRes messageRes: Int = if (success) if (isMaterial(type)) R.string.export_material_to_et_success else R.string.export_note_to_et_success else R.string.export_failed
    ) {
        // The error channel is set for success notifications as well.
        val builder = ENNotificationsBuilder(context).apply { setErrorChannel() }.setContentText(messageRes.resToString())
        if (titleRes != null) {
            builder.setContentTitle(titleRes.resToString())
        }
        NotificationUtil.postNotification(
            context,
            AccountUtils.accountManager().account,
            81,
            builder.build()
        )
    }

    /**
     * The dialog must be assigned before execute runs. ExportCallback dismisses progressDialog, so
     * a reply that arrived before the assignment would leave the new dialog open.
     */
    internal fun startExport(activity: Activity, type: Int, guid: String?) {
        //展示exporting弹窗
        val track = if (isMaterial(type)) "material_exporting_prompt" else "note_exporting_prompt"
        C2tUtils.trackEvent(track, "show")
        progressDialog = activity.alert {
            // The custom title holds the spinner, whose indeterminate drawable is tinted c2t blue
            // with SRC_ATOP.
            customTitle = activity.layoutInflater.inflate(R.layout.exporting_dialog, null).apply {
                findViewById<ProgressBar>(R.id.progress).indeterminateDrawable?.colorFilter =
                    PorterDuffColorFilter(ContextCompat.getColor(activity, R.color.c2t_blue_color), PorterDuff.Mode.SRC_ATOP)
            }
            // The dialog can't be closed by the user, so only dismissProgress or dismissDialog
            // removes it.
            isCancelable = false
        }.show()
        val eventBus = AppEventBusHolder.getInstance()
        eventBus.newRequest().apply {
            // The host prefix comes from the current account's info, and the auth token is sent as
            // a header rather than as a parameter.
            url("${AccountUtils.accountManager().account.accountInfo.bizWebApiPrefix}/third/businessService/syncImport")
            addParam("type", type.toString())
            addParam("guid", guid)
            addHeader("auth", AccountUtils.accountManager().account.authToken)
        }.execute(
            ExportCallback(type)
        )
    }

    /**
     * The category comes from the account type, and guid is passed as the second argument. The
     * label is chosen by isMaterial.
     */
    fun trackExportToTeam(type: Int, guid: String?) {
        Tracker.trackEvent(
            Tracker.getCategory(AccountUtils.accountManager().account.accountType), guid, if (isMaterial(type)) {
                "ctxt_c2t_dialog_exportMaterialToEverTeam"
            } else {
                "ctxt_c2t_dialog_exportNoteToEverTeam"
            }, null
        )
    }

    /**
     * The method returns without feedback for a null or finishing activity or a null or empty
     * guid. An unreachable network only shows a toast.
     */
    fun checkAndExport(activity: FragmentActivity?, type: Int, guid: String?) {
        if (activity == null || activity.isFinishing || guid == null || guid.isEmpty()) return

        if (DisplayUtils.isNetworkUnreachable(activity)) {
            ToastUtils.show(R.string.generic_communications_error)
            return
        }
        // Only PREMIUM and PRO reach the connection check, and every other level gets the upsell
        // branch.
        when (PaymentHelper.getAccountLevel()) {
            ServiceLevel.PREMIUM, ServiceLevel.PRO -> {
                if (activity is EvernoteFragmentActivity && !activity.isFinishing) {
                    // Dialog 828 is shown before the request and removed in the callback, and only
                    // when the activity is an EvernoteFragmentActivity.
                    activity.betterShowDialog(828)
                }
                checkConnection { result ->
                    if (activity is EvernoteFragmentActivity && !activity.isFinishing) {
                        activity.betterRemoveDialog(828)
                    }
                    // A null result skips this liveness check and falls through to the toast,
                    // which doesn't need the activity. A true or false result stops here once the
                    // activity has finished or been destroyed.
                    if (result != null && (activity.isFinishing || activity.isDestroyed)) return@checkConnection
                    // The result is the negation of hasConnection: true means no connection, false
                    // means connected, and null means the request failed or returned no data.
                    when (result) {
                        true -> {
                            // show unbound dialog
                            C2tUtils.trackEvent("unbound_prompt", "show")
                            activity.alert {
                                titleResource = R.string.app_title
                                messageResource = R.string.export_failed_upgrade_et
                                cancelButton { }
                                okButton { }
                            }.apply {
                                show()
                            }
                        }
                        false -> {
                            // normal to export and pre-check
                            showExportPrompt(activity, type, guid)
                        }
                        else -> {
                            ToastUtils.show(R.string.query_failed_retry)
                        }
                    }
                }
            }

            else -> {
                val payWallRouter = PayWallRouter()
                // PLAN_A logs a saw_upsell event with the user id and shows the export_content
                // message. Any other variant opens the paywall with this activity's fragment
                // manager and the guid.
                when (payWallRouter.abTestVariant) {
                    PlanType.PLAN_A -> {
                        val event = MindMapAnalyticsEvent().apply {
                            label = "ctxt_mindmap_export_to_teams"
                        }
                        event.addParam(AnalyticsDimension.USER_ID to com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getUserId().toString())
                        Tracker.trackEvent(event.category, "saw_upsell", event.label, event.params, null)
                        activity.alert {
                            messageResource = R.string.export_content
                            cancelButton { }
                            okButton { }
                        }.apply {
                            (this.show() as AlertDialog).findViewById<TextView>(android.R.id.message).movementMethod =
                                LinkMovementMethod.getInstance()
                        }
                    }
                    else -> {
                        payWallRouter.showPaywall(
                            2,
                            activity.supportFragmentManager,
                            activity,
                            guid,
                            121,
                            false
                        )
                    }
                }
                // upgrade dialog for free user
            }
        }
    }

    // only synced materials whose extension is not excluded can be exported
    fun canExportMaterial(material: Material): Boolean {
        // The material also needs canShowC2t to be true. A null extension is checked as an empty
        // string against both lists.
        var canExport = false
        if (C2tUtils.canShowC2t() && material.syncState == SyncState.SUCCESS.id) {
            val extension = material.extension
            if (!FileTypeUtils.isUnsupportedExtension(extension ?: "") &&
                !FileTypeUtils.isRestrictedExtension(material.extension ?: "")
            ) {
                canExport = true
            }
        }
        return canExport
    }

    /**
     * The callback receives true when the server reports no connection and false when it reports
     * one. It receives null on a transport failure, an empty body, or a missing data or
     * hasConnection field.
     */
    fun checkConnection(callback: (Boolean?) -> Unit) {
        val eventBus = AppEventBusHolder.getInstance()
        eventBus.newRequest().apply {
            url("${AccountUtils.accountManager().account.accountInfo.bizWebApiPrefix}/third/businessService/business/getConnection")
            addParam("type", "2")
            addParam("source", "1")
            addParam("personalAuthToken", AccountUtils.accountManager().account.authToken)
        }.execute(
            CheckConnectionCallback(callback)
        )
    }

    /**
     * The string is resolved through the application context, so it works when no activity is at
     * hand.
     */
    fun Int.resToString(): String {
        return Evernote.getAppContext().getString(this)
    }

    class CheckConnectionCallback(
        val callback: (Boolean?) -> Unit
    ) : Callback() {
        override fun onFailure(status: Int, responseData: String?) {
            callback.invoke(null)
        }

        override fun onSuccess(status: Int, responseData: String?) {
            responseData?.let {
                val info = Gson().fromJson(it, C2tCheckConnectionResponseBean::class.java)
                // For example, data.hasConnection = true gives false and absent data gives null;
                // true is returned only when hasConnection is false.
                callback.invoke(info?.data?.hasConnection?.not())
            } ?: callback.invoke(null)
        }
    }
}
