/*
 * Tracks the app's activities through Application lifecycle callbacks and forwards each event,
 * with the activity's screen name, to CrashLog. The constructor registers the instance, so
 * callbacks begin as soon as it is created. A count of started activities marks when the app comes
 * to the foreground and when it goes to the background. The first start runs the storage-migration
 * and account foreground sync work. The last stop runs background work and broadcasts the
 * account's login and account-type flags. currentActivity holds the resumed activity and is
 * cleared on pause.
 */
package com.evernote.util

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.evernote.client.StorageMigrationJob
import com.evernote.messages.MessageManager
import com.evernote.widget.EvernoteWidgetListService
import com.obnevio.ralverix.util.OnlineWriteTracker
import crashlog.CrashLog
import app.ext.sendAppBroadcast
import app.collect.gate.Status2
import logging3.Timber as LogPrinter
import logging2.Logger2
import app.ui.click.WinbackOfferController

class ActivityLifecycleTracker(application: Application) : Status2, Application.ActivityLifecycleCallbacks {

    private var currentActivity: Activity? = null
    /**
     * Counts activities between onActivityStarted and onActivityStopped; zero means no activity is
     * started, which is read as background.
     */
    private var activityCount = 0
    /**
     * Set once the message refresh has been tried in this foreground period, and reset when the
     * last activity stops, so the next foreground refreshes again.
     */
    private var messagesRefreshed = false

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    /**
     * Returns the resumed activity, or null between a pause and the next resume.
     */
    @Synchronized
    override fun getCurrentActivity(): Activity? {
        return currentActivity
    }

    override fun hasStartedActivities(): Boolean {
        return activityCount > 0
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        ActivityUtils.registerActivity(activity)
        CrashLog.onActivityCreated(ActivityUtils.getScreenName(activity), savedInstanceState)
        // only loads the shared logger; nothing is logged
        LifecycleLog.LOGGER
    }

    override fun onActivityStarted(activity: Activity) {
        CrashLog.onActivityStarted(ActivityUtils.getScreenName(activity))
        StorageMigrationJob.onActivityStarted(activity)

        // Pre-increment makes this true only on the step from 0 to 1. For example, starting A then
        // B gives 1 then 2, so the foreground work runs once.
        if (++activityCount == 1) { // first activity started
            StorageMigrationJob.onAppForegrounded()
            AccountUtils.foregroundSync().onAppForegrounded(AccountUtils.accountManager().account)
        }

        // The refresh needs three things: no refresh yet in this period, a start component that is
        // not forked, and a logged-in account from the activity's intent or the active one. The
        // flag is set before the call, so a thrown exception is only logged and not retried until
        // the app is backgrounded.
        if (!messagesRefreshed && !CrashReporter.getAppStartComponent().forked &&
                AccountUtils.accountManager().getAccountFromIntentOrActive(activity.intent).isLoggedIn()) {
            messagesRefreshed = true
            try {
                LOG.debug("Refreshing TSDProducer on ActivityLifeCycle", null)
                MessageManager.getInstance().refreshFromEvent(true, false)
            } catch (t: Exception) {
                LOG.error("Failure while refreshing messages", t)
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
        WinbackOfferController.showAlert(activity)
        CrashLog.onActivityResumed(ActivityUtils.getScreenName(activity))
    }

    override fun onActivityPaused(activity: Activity) {
        currentActivity = null
        CrashLog.onActivityPaused(ActivityUtils.getScreenName(activity))
    }

    override fun onActivityStopped(activity: Activity) {
        CrashLog.onActivityStopped(ActivityUtils.getScreenName(activity))
        OnlineWriteTracker.saveRecordToPref()

        // The guard keeps the count from going below zero when a stop arrives without a matching
        // counted start.
        if (activityCount > 0) {
            activityCount--
            if (activityCount == 0) { // last activity stopped
                messagesRefreshed = false
                StorageMigrationJob.onAppBackgrounded()
                EvernoteWidgetListService.onAppBackgrounded()

                val account = AccountUtils.accountManager().account
                val isLogin = account.isLoggedIn()
                val accountInfo = account.accountInfo
                // isEn is true only when account info exists and is not a China account. With null
                // account info, both isEn and isEb are false.
                val isEn = accountInfo?.isChinaAccount()?.not() ?: false
                val isEb = accountInfo?.isBusinessAccount() ?: false

                val dataIntent = Intent().apply {
                    action = "com.obnevio.action.ACTION_MIUI_WIDGET_SYNC_ACCOUNT_DATA"
                    putExtra("miuiWidgetLoginStatus", isLogin)
                    putExtra("miuiWidgetEnFlag", isEn)
                    putExtra("miuiWidgetEbFlag", isEb)
                }
                if (LogPrinter.isLoggable(4, null)) {
                    LogPrinter.log(4, null, null,
                            "app_router" + "MiuiWidgetDataSyncUtil isLogin:$isLogin, isEN:$isEn, isEB:$isEb")
                }
                activity.sendAppBroadcast(dataIntent)
            }
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        ActivityUtils.unregisterActivity(activity)
        CrashLog.onActivityDestroyed(ActivityUtils.getScreenName(activity))
        // only loads the shared logger; nothing is logged
        LifecycleLog.LOGGER
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {
        CrashLog.onActivitySaveInstanceState(ActivityUtils.getScreenName(activity))
    }

    companion object {

        private val LOG = Logger2.forTag(ActivityLifecycleTracker::class.java.simpleName)
    }
}
