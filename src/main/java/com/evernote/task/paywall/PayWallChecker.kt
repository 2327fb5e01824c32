/*
 * Decides whether the current account has reached a paywall for tasks, task lists, repeat rules,
 * the calendar month view or task reminders, and launches the matching upsell. The count-based
 * checks first read a count asynchronously, from a repository callback, an RxJava stream or a
 * coroutine. They then call refreshTierLimits, so the limits match the account's tier at the
 * moment of comparison. The result is reported to the caller before any dialog or
 * DalriRexController.runQingDanPlanA launch. Counts and limits are mutable fields of the single
 * instance returned by getInstance, so they persist between calls.
 */
package com.evernote.task.paywall

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.image.ServiceLevel
import app.task.TaskListRepository
import app.task.TaskRepository
import com.evernote.adapter.ViewUtils
import com.evernote.client.Account2
import com.evernote.client.tracker.Tracker
import com.evernote.messaging.notesoverview.DelegatingCallbacks
import com.evernote.task.model.Task
import com.evernote.task.util.TaskAsyncCallback
import com.evernote.util.AccountUtils
import com.evernote.util.StringUtils2
import com.obnevio.task.calendar.CalendarFragment
import com.obnevio.task.calendar.PaywallResultListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging2.Logger2
import dalrirex.DalriRexController
import tracking.AppLogger
import java.util.Collections

class PayWallChecker private constructor() {
    internal lateinit var tracker: AppLogger
    /**
     * Count fields start at -1 and are overwritten by repository callbacks; they keep the last
     * value read until the next check of the same kind.
     */
    private var taskCount: Long = -1
    private var noteCount: Long = -1
    /**
     * Limits stay -1 until refreshTierLimits runs, and unlisted tiers also get -1; each check
     * treats -1 differently, see the comparisons below.
     */
    private var otherLimit: Long = -1
    private var defaultLimit: Long = -1
    private var reminderLimit: Long = -1
    private var noteLimit: Long = -1
    private var scheduleRepeatLimit: Long = -1
    /**
     * Starts as BASIC and is replaced with the account's service level on each refreshTierLimits
     * call.
     */
    @JvmField internal var tier: ServiceLevel = ServiceLevel.BASIC

    init {
        tracker = AppLogger()
    }

    fun interface PayWallCallback {
        fun onResult(hitPayWall: Boolean)
    }

    /**
     * Gates on isPayingUser alone, with no count: a non-paying user gets onResult(true), then a
     * plan launch whose source code and listener follow paywallFrom (3 with PaywallCallbacks, 2
     * with DelegatingCallbacks); any other paywallFrom reports the hit without launching anything.
     */
    private fun checkTaskReminderHitPayWall(
        context: Context?,
        activity: Activity,
        callback: PayWallCallback,
        paywallFrom: Int
    ) {
        // A null context returns without ever calling the callback.
        context ?: return

        try {
            val accountInfo = AccountUtils.accountManager().account.accountInfo
            if (!accountInfo.isPayingUser) {
                callback.onResult(true)
                if (paywallFrom == 3) {
                    DalriRexController.runQingDanPlanA(
                        activity,
                        accountInfo,
                        3,
                        PaywallCallbacks(this)
                    )
                } else if (paywallFrom == 2) {
                    DalriRexController.runQingDanPlanA(
                        activity,
                        accountInfo,
                        2,
                        DelegatingCallbacks(this)
                    )
                }
            } else {
                callback.onResult(false)
            }
        } catch (t: Exception) {
            // Exceptions are only logged; one thrown before onResult leaves the callback uncalled.
            ViewUtils.logError("CheckIfTaskReminderHitPayWall got an exception : ", t, LOGGER, null)
        }
    }

    /**
     * Rereads the tier and all five limits from the account's statsTracker on every call; BASIC,
     * PLUS, PREMIUM and PRO each read their own values, and any other tier resets every limit to
     * -1. Call it before reading any limit field.
     */
    private fun refreshTierLimits() {
        val account = AccountUtils.accountManager().account
        tier = account.accountInfo.serviceLevel
        when (tier) {
            ServiceLevel.BASIC -> {
                defaultLimit = account.statsTracker.taskPayWallDefaultBasic.value
                otherLimit = account.statsTracker.taskPayWallBasic.value
                reminderLimit = account.statsTracker.taskListPayWallBasic.value
                noteLimit = account.statsTracker.taskRepeatPayWallBasic.value
                scheduleRepeatLimit = account.statsTracker.scheduleRepeatPayWallBasic.value
            }
            ServiceLevel.PLUS -> {
                defaultLimit = account.statsTracker.taskPayWallDefaultPlus.value
                otherLimit = account.statsTracker.taskPayWallPlus.value
                reminderLimit = account.statsTracker.taskListPayWallPlus.value
                noteLimit = account.statsTracker.taskRepeatPayWallPlus.value
                scheduleRepeatLimit = account.statsTracker.scheduleRepeatPayWallPlus.value
            }
            ServiceLevel.PREMIUM -> {
                defaultLimit = account.statsTracker.taskPayWallDefaultPremium.value
                otherLimit = account.statsTracker.taskPayWallPremium.value
                reminderLimit = account.statsTracker.taskListPayWallPremium.value
                noteLimit = account.statsTracker.taskRepeatPayWallPremium.value
                scheduleRepeatLimit = account.statsTracker.scheduleRepeatPayWallPremium.value
            }
            ServiceLevel.PRO -> {
                defaultLimit = account.statsTracker.taskPayWallDefaultPro.value
                otherLimit = account.statsTracker.taskPayWallPro.value
                reminderLimit = account.statsTracker.taskListPayWallPro.value
                noteLimit = account.statsTracker.taskRepeatPayWallPro.value
                scheduleRepeatLimit = account.statsTracker.scheduleRepeatPayWallPro.value
            }
            else -> {
                defaultLimit = -1
                otherLimit = defaultLimit
                reminderLimit = defaultLimit
                noteLimit = defaultLimit
                scheduleRepeatLimit = defaultLimit
            }
        }
    }

    /**
     * Starts TaskSubscriptionReminderDialogActivity with the paywall type and concernClose flag as
     * extras; a null context is logged and ignored, and a failed start is logged rather than
     * rethrown.
     */
    fun showPayWallDialog(context: Context?, payWallType: Int, concernClose: Boolean) {
        context ?: run {
            LOGGER.error("Start TaskSubscriptionReminderDialogActivity failed, context is null. ", null)
            return
        }
        try {
            LOGGER.debug("showPayWallDialog～～～", null)
            val intent = Intent(context, TaskSubscriptionReminderDialogActivity::class.java)
            intent.putExtra("pay_wall_type_extra", payWallType)
            intent.putExtra("concern_close", concernClose)
            context.startActivity(intent)
        } catch (e1: Exception) {
            ViewUtils.logError(
                "Start TaskSubscriptionReminderDialogActivity failed, exceptionWithoutNewTask: ",
                e1,
                LOGGER,
                null
            )
        }
    }

    fun checkNewTaskHitPayWall(context: Context?, listId: String, callback: PayWallCallback) {
        // Wraps one freshly built task in a single-element list so that it goes through the same
        // added-task counting as a batch.
        checkTaskListHitPayWall(context, Collections.singletonList(Task.newTask().build()), listId, callback)
    }

    fun checkCalendarMonthHitPayWall(fragment: Fragment, callback: PayWallCallback) {
        try {
            // A hit is simply the negation of isPayingUser; no count or limit is consulted.
            val hitWall = AccountUtils.accountManager().account.accountInfo.isPayingUser.not()
            ((callback as PaywallResultListener).fragment).onPaywallResult(hitWall)
            // The upsell dialog is shown on the child fragment manager only on a hit.
            if (hitWall) fragment.childFragmentManager?.also {
                CalendarMonthViewPaywall().show(it, "CalendarMonthViewPaywall")
            }
        } catch (e: Exception) {
            ViewUtils.logError("CheckIfTaskReminderHitPayWall got an exception : ", e, LOGGER, null)
        }
    }

    fun checkReminderHitPayWall(activity: Activity, callback: PayWallCallback) {
        // Counts active task lists into noteCount (null becomes -1) and compares on completion
        // against reminderLimit, which is loaded from the taskListPayWall values.
        TaskListRepository().countActiveTaskLists().subscribe(object : TaskAsyncCallback<Any?>() {
            override fun onNext(result: Any?) {
                noteCount = (result as Int?)?.toLong() ?: -1L
            }

            override fun onComplete() {
                refreshTierLimits()
                // A negative limit disables this wall, and a limit of 0 blocks every real count.
                // Example: with limit 5, 5 lists hit and 4 pass; a null count of -1 never hits.
                if (reminderLimit >= 0L && noteCount >= reminderLimit) {
                    callback.onResult(true)
                    // Source code 0 with ListLimitListener; the account info is fetched again here
                    // rather than reused.
                    DalriRexController.runQingDanPlanA(
                        activity,
                        com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo(),
                        0,
                        ListLimitListener(this@PayWallChecker)
                    )
                } else {
                    callback.onResult(false)
                }
            }
        })
    }

    fun checkIfTaskNoteHitPayWall(context: Context?, activity: Activity, callback: PayWallCallback) {
        LOGGER.debug("PayWallChecker,checkIfTaskNoteHitPayWall: activity=$activity", null)
        // Source code 3, so a hit launches the plan with PaywallCallbacks as listener.
        checkTaskReminderHitPayWall(context, activity, callback, 3)
    }

    fun checkIfTaskReminderHitPayWall(context: Context?, activity: Activity, callback: PayWallCallback) {
        // Source code 2, so a hit launches the plan with DelegatingCallbacks as listener.
        checkTaskReminderHitPayWall(context, activity, callback, 2)
    }

    fun checkTaskCountHitPayWall(context: Context?, listId: String, addTaskCount: Int, callback: PayWallCallback) {
        TaskRepository().countTasksInList(listId).subscribe(object : TaskAsyncCallback<Any?>() {
            override fun onNext(result: Any?) {
                // A null count becomes 0 here, unlike the -1 used by checkReminderHitPayWall.
                taskCount = (result as Int?)?.toLong() ?: 0L
            }

            override fun onComplete() {
                refreshTierLimits()
                // The list id "default" uses defaultLimit, every other id uses otherLimit; a limit
                // of 0 or below disables the wall. Example: limit 100, 99 existing tasks, adding 2
                // gives 101 > 100 and hits, while adding 1 gives 100 and passes.
                if (if (listId == "default") {
                        defaultLimit > 0 && taskCount + addTaskCount > defaultLimit
                    } else {
                        otherLimit > 0 && taskCount + addTaskCount > otherLimit
                    }
                ) {
                    callback.onResult(true)
                    // Paywall type 1 with concernClose false.
                    showPayWallDialog(context, 1, false)
                    // 埋点
                    if (tier == ServiceLevel.BUSINESS || tier == ServiceLevel.PRO) {
                        // BUSINESS and PRO tiers log task_limit_pro, every other tier logs
                        // more_task.
                        Tracker.trackEvent("task", "paywall", "task_limit_pro", null)
                    } else {
                        Tracker.trackEvent("task", "paywall", "more_task", null)
                    }
                } else {
                    callback.onResult(false)
                }
            }
        })
    }

    fun checkTaskListHitPayWall(context: Context?, list: List<Task>?, listId: String, callback: PayWallCallback) {
        // A null list returns without calling the callback.
        if (list == null) return

        var addCount = 0
        for (task in list) {
            // && binds tighter than ||, so a task counts when its taskListId is empty, or when it
            // belongs to another list and its taskState is not 0. Example: checking list "b", a
            // task in "a" with state 1 counts, one with state 0 does not; tasks already in a
            // non-empty listId never count.
            if (StringUtils2.isEmpty(task.taskListId) ||
                !StringUtils2.isEqual(task.taskListId, listId) && task.taskState != 0
            ) {
                addCount++
            }
        }

        checkTaskCountHitPayWall(context, listId, addCount, callback)
    }

    fun checkNotesCountHitPayWall(activity: Activity, account: Account2, callback: PayWallCallback) {
        // Counts all tasks, delivers the count on the Android main thread, and turns any stream
        // error into a count of 0 before the comparison.
        TaskRepository().getTaskCount()
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .onErrorReturnItem(0)
            .subscribe(
                object : io.reactivex.functions.Consumer<Int> {
                    override fun accept(count: Int) {
                        // A count below getNoteLimit passes; otherwise the plan launches with
                        // source 4. With a -1 limit, even a count of 0 is not below it and hits.
                        if (count < getNoteLimit()) {
                            callback.onResult(false)
                        } else {
                            callback.onResult(true)
                            DalriRexController.runQingDanPlanA(
                                activity,
                                account.accountInfo,
                                4,
                                RepeatTaskShowListener(this@PayWallChecker)
                            )
                        }
                    }
                },
                io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
                io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                io.reactivex.internal.functions.Functions.emptyConsumer()
            )
    }

    fun checkCoroutineHitPayWall(
        activity: Activity,
        hasRepeatRule: Boolean,
        coroutine: CoroutineScope,
        callback: PayWallCallback
    ) {
        // A new holder is made per call, so its helper is built lazily on the IO thread inside the
        // launch below.
        val helperHolder = ScheduleRepeatHelperHolder()

        val checkStatus =
            fun(count: Int) {
                onScheduleRepeatCount(this@PayWallChecker, callback, hasRepeatRule, activity, count)
            }

        coroutine.launch(Dispatchers.IO) {
            // The database count runs on Dispatchers.IO; cancelling the given scope skips both the
            // count and the callback.
            val count = helperHolder.getHelper().getValidRepeatEventCount()

            // 强制在主线程中执行回调
            withContext(Dispatchers.Main.immediate) {
                // Main.immediate runs the callback without re-dispatching when already on the main
                // thread, so UI work in onResult is allowed.
                checkStatus.invoke(count)
            }
        }
    }

    fun getNoteLimit(): Long {
        // Refreshes first, so the value matches the current tier and comes from the
        // taskRepeatPayWall values.
        refreshTierLimits()
        return noteLimit
    }

    companion object {
        const val REQUEST_CODE_UNUSED = 0
        private val LOGGER = Logger2.forClass(PayWallChecker::class.java)

        /**
         * Volatile so the unsynchronized first null check in getInstance sees a fully constructed
         * instance.
         */
        @Volatile
        private var instance: PayWallChecker? = null

        @JvmStatic
        fun onRelatedNotePlanResult(checker: PayWallChecker, handled: Boolean) {
            if (!handled) {
                Tracker.trackEvent("task", "paywall", "related_note_show", null)
            }
        }

        @JvmStatic
        fun onScheduleRepeatCount(
            checker: PayWallChecker,
            callback: PayWallCallback,
            hasRepeatRule: Boolean,
            activity: Activity,
            count: Int?
        ) {
            // Reached from checkCoroutineHitPayWall on the main thread with the valid repeat-event
            // count.
            LOGGER.debug("checkScheduleRepeatHitPayWall count: $count", null)
            checker.refreshTierLimits()
            val hitRepeatPayWallCount = checker.scheduleRepeatLimit

            LOGGER.debug("checkScheduleRepeatHitPayWall scheduleRepeatPayWallCount: $hitRepeatPayWallCount", null)
            // Unlike the task-list check, the limit is compared with no sign guard, so a -1 limit
            // makes any non-null count hit. Example: with limit 3, a count of 3 hits, 2 passes,
            // and null never hits.
            val hitWall = count != null && count >= hitRepeatPayWallCount
            // The result is always reported, but the plan with source 5 and
            // SawUpsellListener.INSTANCE runs only when the wall is hit and the item has a repeat
            // rule.
            callback.onResult(hitWall)
            if (hitWall && hasRepeatRule) {
                val plan = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo()
                DalriRexController.runQingDanPlanA(
                    activity,
                    plan,
                    5,
                    SawUpsellListener.INSTANCE
                )
            }
        }

        @JvmStatic
        fun onReminderPlanResult(checker: PayWallChecker, handled: Boolean) {
            // Logs reminder_show only when the plan reports handled as false.
            if (!handled) {
                Tracker.trackEvent("task", "paywall", "reminder_show", null)
            }
        }

        @JvmStatic
        fun getInstance(): PayWallChecker {
            if (instance == null) {
                synchronized(PayWallChecker::class.java) {
                    if (instance == null) {
                        instance = PayWallChecker()
                    }
                }
            }
            return instance!!
        }
    }
}
