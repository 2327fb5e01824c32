/*
 * Gates a seven-day free trial for recently created accounts and schedules a one-shot reminder
 * broadcast. checkNuxFor7DayFreeTrail2 is the shared gate. It runs a fixed sequence of account,
 * config and A/B checks and reports through a (Boolean, Int) callback. The public entry points
 * differ mainly in which callback object they pass. checkEligibility chains NuxCheckCallback,
 * callRedeem2, redeemMembership and MembershipEventCallback, so a passing user goes through the
 * gate twice and RedeemEvent is posted on the bus, while start routes a pass to
 * setFutureScheduleAlarms2. Asynchronous work runs on a lazily created shared scope that
 * cancelScope tears down and ensureScope rebuilds.
 */
package com.obnevio.freetrail.controller

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.lifecycle.LifecycleCoroutineScope
import com.evernote.Evernote
import com.evernote.client.SyncService
import com.evernote.client.tracker.Tracker
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils.accountManager
import com.obnevio.abtest.ABTestId
import com.obnevio.abtest.PlanType
import com.obnevio.utils.WithoutAccountPrefs
import app.config2.ConfigManager
import event.RedeemEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging3.Timber as Logger
import app.image.ServiceLevel
import java.util.Calendar

/**
 * 7 day free trial for new users: eligibility checks, redeeming Pro and the reminder alarm.
 */
object Redeem7DayProController {

    /**
     * In the code shown, only cancelScope assigns this, and the setter just stores the value.
     */
    var enabled: Boolean = true
        set(value) {
            field = value
        }

    /**
     * Shared by the eligibility gate and callRedeem2; it is null until ensureScope runs and again
     * after cancelScope.
     */
    private var scope: CoroutineScope? = null

    /**
     * Checks whether the user may get the free trial and, if so, redeems Pro.
     * [block] receives the result.
     */
    fun checkEligibility(block: (Boolean, Int) -> Unit) {
        // Wrapped in NuxCheckCallback so that a passing gate continues into callRedeem2 instead of
        // reporting straight to block; a failing gate reports (false, 0).
        checkNuxFor7DayFreeTrail2(needCreateNotification = null,
            block = NuxCheckCallback(block)
        )
    }

    /**
     * Checks run in a fixed order, and the first failing one calls block(false, 0) synchronously
     * on the caller's thread and returns. Only the online path at the end reports asynchronously,
     * and the code argument is 0 on every path.
     */
    fun checkNuxFor7DayFreeTrail2(needCreateNotification: Boolean?, block: (Boolean, Int) -> Unit) {
        if (!accountManager().isLoggedIn()) {
            block(false, 0)
            return
        }

        if (!com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount()) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "Redeem7DayProController checkNuxFor7DayFreeTrail() !chinaEnable")
            }
            block(false, 0)
            return
        }

        // Only BASIC and PLUS_MINUS service levels pass; any other level is rejected.
        if (accountManager().account.info().serviceLevel.let { it != ServiceLevel.BASIC && it != ServiceLevel.PLUS_MINUS }) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "Redeem7DayProController checkNuxFor7DayFreeTrail() !isFree")
            }
            block(false, 0)
            return
        }

        // 7 * 24 * 3600 * 1000L is 604,800,000 ms. For example, an account created 6 days 23 hours
        // ago passes, while one created exactly 7 days ago fails because the comparison is strict.
        val isNewUserWithin7Days = System.currentTimeMillis() - accountManager().account.info().accountCreatedDate < 7 * 24 * 3600 * 1000L
        if (!isNewUserWithin7Days) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "Redeem7DayProController checkNuxFor7DayFreeTrail() !isNewUserWithin7Days")
            }
            block(false, 0)
            return
        }

        // A missing key falls back to false, so this check fails unless the remote config sets it.
        if (ConfigManager.getInstance().getValue("seven_day_freetrial_enabled", false) == false) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "Redeem7DayProController checkNuxFor7DayFreeTrail() !isApolloOpen")
            }
            block(false, 0)
            return
        }

        // Only users bucketed into PLAN_B of this test continue; every other plan is rejected.
        val isPlanB = ABTestId.NEW_USER_SEVEN_DAY_FREE_TRIAL_TEST_ID.planType == PlanType.PLAN_B
        if (!isPlanB) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "Redeem7DayProController checkNuxFor7DayFreeTrail() !isPlanB")
            }
            block(false, 0)
            return
        }

        // EligibilityCallback may schedule the alarm before forwarding to block, so every result
        // from here on goes through it.
        val callback = EligibilityCallback(needCreateNotification, block)
        runCatching {
            // An unreachable network reports (false, 0) at once, without starting a coroutine.
            val isOfflineMode = DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())
            if (isOfflineMode) {
                callback.invoke(false, 0)
            } else {
                ensureScope()
                // On this path block later runs on a Dispatchers.IO thread, not on the caller's
                // thread.
                scope?.launch {
                    callback.invoke(true, 0)
                }
            }
        }.onFailure { e ->
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "Redeem7DayProController isEligibleToPro() throw exception:${e.message} ")
            }

            // An exception from the network check or the launch is turned into (false, 0), so
            // block still receives a result.
            callback.invoke(false, 0)
        }
    }

    /**
     * The key includes the user id, so each account keeps its own timestamp; a missing value or
     * any exception, such as failing to read the account, gives 0L.
     */
    fun getShowFreeTrialDialogTimestamp(context: Context): Long {
        return runCatching {
            WithoutAccountPrefs.getLong(
                context,
                "${accountManager().account.info().userId}_show_seven_day_free_trial_dialog_timestamp",
                0L
            )
        }.getOrDefault(0L)
    }

    /**
     * Launched in the caller's lifecycle scope, so cancelling that scope cancels the pending
     * syncs.
     */
    fun refreshServiceLevel2(lifecycleScope: LifecycleCoroutineScope) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "refreshServiceLevel()")
        }
        runCatching {
            lifecycleScope.launch {
                if (!isActive) {
                    return@launch
                }
                // Syncs fire roughly 3 s, 6 s and 7 s after launch; each delay is cancellable, so
                // cancellation stops the remaining ones.
                withContext(Dispatchers.IO) {
                    // Three delayed syncs to pick up the updated service level
                    delay(3 * 1000L)
                    SyncService.requestSync(accountManager().account)
                    delay(3 * 1000L)
                    SyncService.requestSync(accountManager().account)
                    delay(1 * 1000L)
                    SyncService.requestSync(accountManager().account)
                }
            }
        }.onFailure {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "refreshServiceLevel() throw exception:${it.message}")
            }
        }
    }

    /**
     * value is passed as the tracker label, not as its numeric value, and every event carries
     * app_client=adr.
     */
    fun trackEvent(category: String?, action: String?, value: String?) {
        Tracker.trackEvent(
            /* category = */ category,
            /* action = */ action,
            /* label = */ value,
            /* value = */ null,
            /* nameValues = */ mapOf("app_client" to "adr")
        )
    }

    /**
     * The gate runs again here on the background scope. Its result is wrapped in
     * MembershipEventCallback, which posts RedeemEvent for a pass or a fail before forwarding.
     */
    private suspend fun redeemMembership(block: (Boolean, Int) -> Unit) {
        // Check eligibility again before redeeming
        checkNuxFor7DayFreeTrail2(
            needCreateNotification = null, block = MembershipEventCallback(block)
        )
    }

    /**
     * Schedules the free trial notification alarm relative to the account's auth date.
     */
    private fun setFutureScheduleAlarms2() {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "Redeem7DayProController setFutureScheduleAlarms()")
        }
        val context = Evernote.getAppContext()

        // Here is the broadcast in the message bar push
        val intent = Intent("com.obnevio.action.RECEIVE_PRO_FOR_FREE").apply {
            // The explicit component targets the receiver class by name inside this app's package.
            component = ComponentName(context.packageName, "com.obnevio.freetrail.receiver.AlarmRedeem7DayProNtfReceiver")
        }
        // Request code 3 with FLAG_UPDATE_CURRENT yields a matching PendingIntent on each call, so
        // scheduling again replaces the earlier alarm rather than adding a second one.
        val pendingIntent = PendingIntent.getBroadcast(
            context, 3, intent, com.clj.fastble.utils.GeneralUtils.addFlagsForSdk(PendingIntent.FLAG_UPDATE_CURRENT, true)
        )

        // Both values come from remote config, with defaults of day offset 0 and hour 18.
        val nthDayInterval = ConfigManager.getInstance().getValue("seven_day_freetrial_push_day_interval", 0)
        val hourOfDay = ConfigManager.getInstance().getValue("seven_day_freetrial_hour", 18)
        val authDate = accountManager().account.info().accountCreatedDate
        val calAuth = Calendar.getInstance().apply {
            timeInMillis = authDate
        }
        val calAuthYear = calAuth.get(Calendar.YEAR)
        val calAuthMonth = calAuth.get(Calendar.MONTH)
        val calAuthDay = calAuth.get(Calendar.DAY_OF_MONTH)
        val calAuthHour = calAuth.get(Calendar.HOUR_OF_DAY)
        // Starts from the creation date at hourOfDay:00:00.000 local time, keeping the year, month
        // and day of creation.
        val calendar = Calendar.getInstance().apply {
            set(Calendar.YEAR, calAuthYear)
            set(Calendar.MONTH, calAuthMonth)
            set(Calendar.DAY_OF_MONTH, calAuthDay)
            set(Calendar.HOUR_OF_DAY, hourOfDay)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        // One extra day is added when the account was created at or after the target hour. With
        // hour 18 and interval 0, creation at 20:30 gives 18:00 the next day and creation at 10:15
        // gives 18:00 the same day; creation at 20:30 with interval 2 gives 18:00 three days
        // later.
        val notifyMillis = calendar.timeInMillis + (nthDayInterval + if (calAuthHour >= hourOfDay) 1 else 0) * (24 * 3600 * 1000L)

        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "Redeem7DayProController calculateScheduleNotificationTime() notifyMillis=$notifyMillis")
        }
        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?)?.let<AlarmManager, Unit> { alarmManager ->
            when {
                // On API 31 and up the exact-alarm permission can be missing, so the code falls
                // back to an inexact alarm that still fires in idle mode.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                    // since api 31, cancel exact alarm permission in app details
                    if (alarmManager.canScheduleExactAlarms()) {
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, notifyMillis, pendingIntent)
                    } else {
                        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, notifyMillis, pendingIntent)
                    }
                }
                // API 23 to 30 use the exact, idle-tolerant call, and older versions use plain
                // setExact.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, notifyMillis, pendingIntent)
                }
                else -> {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, notifyMillis, pendingIntent)
                }
            }
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "Redeem7DayProController 设置alarm定时任务 scheduledTime=$notifyMillis")
            }
        }
    }

    /**
     * Lazily creates the background scope
     */
    private fun ensureScope() {
        // Reuses the existing scope, so all launches share one job until cancelScope runs.
        if (scope != null) {
            return
        }

        // SupervisorJob keeps one failing coroutine from cancelling the others, and Dispatchers.IO
        // runs launched work on background threads.
        scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }

    /**
     * Cancels the background scope and resets [enabled]
     */
    fun cancelScope() {
        runCatching {
            scope?.cancel(null)
            // Nulling the field lets the next ensureScope create a fresh scope, since a cancelled
            // scope cannot run new coroutines.
            scope = null

            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "Redeem7DayProController cancelScope")
            }
        }.onFailure { e ->
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "Redeem7DayProController cancelScope failed: ${e.message}")
            }
        }

        // Runs even when cancelling the scope throws.
        enabled = true
    }

    /**
     * Schedules the notification alarm if the user is eligible
     */
    fun start() {
        // ScheduleOnEligibleCallback schedules the alarm only on a pass; otherwise it just logs.
        checkNuxFor7DayFreeTrail2(needCreateNotification = null, ScheduleOnEligibleCallback)
    }

    /**
     * block gets (false, 0) here only when creating the scope or launching throws; otherwise the
     * result comes from the second gate run.
     */
    private fun callRedeem2(block: (Boolean, Int) -> Unit) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "Redeem7DayProController callRedeem()")
        }
        runCatching {
            ensureScope()
            scope?.launch {
                redeemMembership(block)
            }
        }.onFailure { e ->
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "Redeem7DayProController redeemMembership() throw exception:${e.message} ")
            }

            block(false, 0)
        }
    }


    /**
     * Holds no state, so a single object serves every start() call.
     */
    private object ScheduleOnEligibleCallback : (Boolean, Int) -> Unit {
        override fun invoke(isOk: Boolean, code: Int) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "Redeem7DayProController start() checkNuxFor7DayFreeTrail() $isOk")
            }
            if (isOk) {
                setFutureScheduleAlarms2()
            }
        }
    }

    /**
     *
     * @param needCreateNotification if true, the notification alarm is scheduled as well
     */
    private class EligibilityCallback(
        private val needCreateNotification: Boolean?,
        val block: (Boolean, Int) -> Unit
    ) : (Boolean, Int) -> Unit {
        override fun invoke(isOk: Boolean, code: Int) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "Redeem7DayProController checkNuxFor7DayFreeTrail() isEligibleToPro $isOk")
            }

            // Only an explicit true schedules the alarm; null and false skip it.
            if (needCreateNotification == true) {
                setFutureScheduleAlarms2()
            }
            block(isOk, code)
        }
    }

    private class MembershipEventCallback(private val block: (Boolean, Int) -> Unit) : (Boolean, Int) -> Unit {
        override fun invoke(isOk: Boolean, code: Int) {
            // Posted before forwarding and regardless of isOk, so bus subscribers see failed
            // results as well as successes.
            com.obnevio.rxbus.RxBus.getDefault().post(RedeemEvent())

            block(isOk, code)
        }
    }

    private class NuxCheckCallback(private val block: (Boolean, Int) -> Unit) : (Boolean, Int) -> Unit {
        override fun invoke(isOk: Boolean, code: Int) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "Redeem7DayProController redeemMembership() checkNuxFor7DayFreeTrail() thread=${Thread.currentThread().name}")
            }
            if (isOk) {
                // On a pass the caller's block is wrapped and handed to callRedeem2, which runs
                // the gate again before reporting.
                callRedeem2(MembershipEventCallback(block))
            } else {
                block(false, 0)
            }
        }

    }
}
