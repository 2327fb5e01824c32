/*
 * Routes a pay-wall deep link to the commerce carousel, then offers the user a way back to the
 * calling sub-app. handleDeepLink stores the SubAppInfo and reads the codes from the URI. It then
 * opens the carousel on the current activity, or queues a PayLaunchCallback until an activity
 * appears. launchSubApp checks the stored info and shows a return dialog on the current or next
 * activity. Every later step reads that stored info, so handleDeepLink must run first or
 * launchSubApp returns without a dialog.
 */
package app.subapp.router

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.pm.LauncherApps
import android.net.Uri
import android.os.UserManager
import app.image.ServiceLevel
import com.evernote.Evernote
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.util.AccountUtils
import com.evernote.util.StringUtils2
import com.obnevio.R
import com.obnevio.everscan.ui.transcription.base.BaseRealTimeFragment.EmptyRunnable
import com.obnevio.calrazo.ui.CalraZoActionRunnable
import com.obnevio.subapp.SubAppRouter
import com.obnevio.subapp.model.SubAppInfo
import logging3.Timber as Logger
import dialog.AlertDialogs

class SubAppLauncher : SubAppHandler {

    /**
     * Set only by handleDeepLink; null means no sub-app to return to, no external flag and an
     * empty app name.
     */
    private var subAppInfo: SubAppInfo? = null

    companion object {
        /**
         * A null package or target makes the !! throw, and that exception is caught and only
         * printed, as is any startMainActivity failure.
         */
        fun launchMainActivity(launcher: SubAppLauncher) {
            try {
                val context = Evernote.getAppContext()
                val launcherApps =
                    context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
                val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager
                val componentName =
                    ComponentName(launcher.subAppInfo?.packageName!!, launcher.subAppInfo?.targetActivity!!)
                // Always starts the activity in the first listed user profile.
                val userHandle = userManager.userProfiles[0]
                launcherApps.startMainActivity(componentName, userHandle, null, null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Companion wrappers let outside callbacks reach the private carousel and dialog methods.
         */
        fun openCarousel(
            launcher: SubAppLauncher,
            activity: Activity,
            pCode: String,
            promotionCode: String,
            activityCode: String,
            serviceLevel: ServiceLevel
        ) {
            launcher.startCarousel(activity, pCode, promotionCode, activityCode, serviceLevel)
        }

        fun showPendingPayDialog(launcher: SubAppLauncher, activity: Activity) {
            launcher.showPaySuccessDialog(activity)
        }
    }

    /**
     * 启动轮播页，轮播页中包含支付
     */
    private fun startCarousel(
        activity: Activity,
        pCode: String,
        promotionCode: String,
        activityCode: String,
        serviceLevel: ServiceLevel
    ) {
        val intent =
            NewTierCarouselActivity.newOpaqueCommerceIntent(
                AccountUtils.accountManager().currentAccount(),
                activity,
                true,
                serviceLevel,
                pCode,
                promotionCode,
                activityCode
            )
        // The external flag is added only when canBackSubApp is true; null info or false omits it.
        if (subAppInfo?.canBackSubApp == true) {
            intent.putExtra("extra_commerce_from_external", true)
        }
        activity.startActivity(intent)
    }

    /**
     * 弹框提示回到子app，或留在当前
     */
    private fun showPaySuccessDialog(activity: Activity) {
        // Resolves to "" when no sub-app info is stored, so the message is formatted with an empty
        // name.
        val appName = subAppInfo?.let { activity.getString(it.appNameRes) }.orEmpty()
        // The positive button runs CalraZoActionRunnable with this launcher; the negative button
        // runs an EmptyRunnable.
        AlertDialogs.create(
            activity,
            "",
            String.format(activity.getString(R.string.dialog_subapp_pay_successful), appName),
            activity.getString(R.string.dialog_subapp_pay_successful_btn_back),
            activity.getString(R.string.dialog_subapp_pay_successful_btn_cancel),
            CalraZoActionRunnable(this, 2),
            EmptyRunnable()
        ).show()
    }

    override fun launchSubApp() {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "app_routerroute complete!")
        }
        // Returns silently unless both the package name and the target activity are present.
        if (subAppInfo == null || StringUtils2.isEmpty(subAppInfo?.packageName)) {
            // 子app信息为空，不回到子app
            return
        }
        if (StringUtils2.isEmpty(subAppInfo?.targetActivity)) {
            // 子app信息为空，不回到子app
            return
        }
        val activity = AccountUtils.visibility().getCurrentActivity()
        // With no visible activity, the dialog is deferred until one is reported.
        if (activity == null) {
            SubAppRouter.waitForActivity(object : SubAppRouter.ActivityCallback {
                override fun onActivityAvailable(activity: Activity) {
                    showPendingPayDialog(this@SubAppLauncher, activity)
                }
            })
        } else {
            showPaySuccessDialog(activity)
        }
    }

    override fun handleDeepLink(uri: Uri, subAppInfo: SubAppInfo?) {
        // Stored before validation, so even a link rejected for a missing uid replaces earlier
        // info.
        this.subAppInfo = subAppInfo
        val userId = uri.getQueryParameter("uid")
        if (StringUtils2.isEmpty(userId)) {
            if (Logger.isLoggable(5, null)) {
                Logger.log(5, null, null, "app_routerpay wall userId is empty")
            }
            return
        }
        // The uid is only checked, never used afterwards.
        if (userId == null) {
            return
        }
        // Absent query parameters become empty strings rather than null.
        val pCode = uri.getQueryParameter("offer_code") ?: ""
        val promotionCode = uri.getQueryParameter("promo_code") ?: ""
        val activityCode = uri.getQueryParameter("activity_code") ?: ""
        val serviceLevelStr = uri.getQueryParameter("service_level") ?: ""

        // A non-numeric or missing level fails to parse, is logged, and falls back to PRO's value;
        // e.g. "abc" or "" yields PRO.
        val levelInt = runCatching {
            serviceLevelStr.toInt()
        }.onFailure {
            if (Logger.isLoggable(4, null)) {
                Logger.log(
                    4,
                    null,
                    null,
                    "app_routerparse service level $serviceLevelStr error,error msg:$it"
                )
            }
        }
        // A number with no matching level also falls back to PRO.
        val serviceLevel = ServiceLevel.findByValue(levelInt.getOrDefault(ServiceLevel.PRO.value)) ?: ServiceLevel.PRO

        // For the three listed sources the offer code is prefixed with the source, e.g. offer "A1"
        // becomes source + "_A1". Other sources and null info keep the code unchanged.
        val proCode = subAppInfo?.let {
            val source = it.source
            when {
                source == SubAppInfo.VOICE_NOTE.source -> SubAppInfo.VOICE_NOTE.source + "_" + pCode
                source == SubAppInfo.EVER_TASK.source -> SubAppInfo.EVER_TASK.source + "_" + pCode
                source == SubAppInfo.GALAXY.source -> SubAppInfo.GALAXY.source + "_" + pCode
                else -> pCode
            }
        } ?: pCode
        // 拿到topActivity
        val activity = AccountUtils.visibility().getCurrentActivity()
        // No current activity: the carousel launch is queued with all the resolved values.
        if (activity == null) {
            SubAppRouter.waitForActivity(
                PayLaunchCallback(
                    this,
                    proCode,
                    promotionCode,
                    activityCode,
                    serviceLevel
                )
            )
        } else {
            startCarousel(
                activity,
                proCode,
                promotionCode,
                activityCode,
                serviceLevel
            )
        }
    }
}
