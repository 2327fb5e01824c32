/*
 * Hosts the task home screen, which switches among a task list, a calendar and a priority matrix
 * fragment under one tab bar. Tab clicks and intent extras both go through
 * mainViewModel.setMainTab, and the mainTabLiveData observer does the switch. It starts a sync,
 * shows the matching fragment through addFragment and adjusts the header icons, background and
 * reminder badge. addFragment keeps exactly one currentFragment shown and resumed, hiding the
 * previous one and capping it at STARTED. The activity registers with RxBus in onCreate and
 * unregisters in onDestroy, passing sort options to the matrix view model. A one-time guide popup
 * is anchored over the calendar tab.
 */
package com.evernote.task.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.activity.viewModels
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import com.obnevio.rxbus.RxBus
import com.clj.fastble.utils.EvernoteUtils
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.android.permission.sharing.dpToPx
import com.evernote.client.tracker.Tracker
import com.evernote.payment.unpaid.PaymentClickListener
import com.evernote.task.paywall.PayWallChecker
import com.evernote.task.sync.TaskSyncService
import com.evernote.task.ui.fragment.TaskHomeFragment
import com.evernote.ui.EvernoteFragment
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.base.BaseActivity
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.task.calendar.CalendarFragment
import com.obnevio.task.calendar.common.ViewType
import com.obnevio.task.calendar.dialog.CalendarPreferenceDialog
import com.obnevio.task.calendar.view.GuidePopupRunnable
import com.obnevio.task.calendar.viewmodel.CalendarViewModel
import com.obnevio.task.calendar.viewmodel.FestivalViewModel
import com.obnevio.task.main.MainTabType
import com.obnevio.task.main.MainViewModel
import com.obnevio.task.main.view.tab.OnTabItemClickListener
import com.obnevio.task.matrix.MatrixFragment
import com.obnevio.task.matrix.MatrixViewModel
import com.obnevio.task.task.model.RxBusTaskSortOption
import com.obnevio.task.util.NetworkUtil
import com.obnevio.utils.WithoutAccountPrefs
import kotlinx.android.synthetic.main.activity_main_task.*
import logging3.Timber as AppLog
import paywall.PayWallDiscountHelper
import app.image.ServiceLevel

class TaskHomeActivity : BaseActivity() {

    /**
     * Each fragment is built on first access and the same instance is reused afterwards, which
     * addFragment depends on when it checks isAdded to choose between add and show.
     */
    private val taskFragment: TaskHomeFragment by lazy { TaskHomeFragment() }
    private val calendarFragment: CalendarFragment by lazy { CalendarFragment() }
    private val matrixFragment: MatrixFragment by lazy { MatrixFragment() }

    /**
     * Activity-scoped view models from viewModels(), kept across configuration changes.
     */
    private val calendarViewModel: CalendarViewModel by viewModels()
    private val mainViewModel: MainViewModel by viewModels()
    private val festivalViewModel: FestivalViewModel by viewModels()
    private val matrixViewModel: MatrixViewModel by viewModels()

    /**
     * Built on first use, which happens inside the tab observer after setContentView, so the decor
     * view already exists.
     */
    private val insetsController: WindowInsetsControllerCompat by lazy {
        WindowInsetsControllerCompat(window, window.decorView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.getDefault().register(this)
        // Content is drawn edge to edge behind a transparent status bar, and inset handling is
        // left to the listener set on main_container below.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        setContentView(R.layout.activity_main_task)
        ViewCompat.setOnApplyWindowInsetsListener(main_container, TaskHomeCallbacks(this))
        // Runs before any tab is shown, so a stored MONTH view type is already downgraded for
        // non-paying users.
        resolvePersistedViewType()
        iv_back.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        tab_layout.setOnTabItemClickListener(object : OnTabItemClickListener {

            // Every click is tracked and then accepted by returning true. The visible selection is
            // updated later by the mainTabLiveData observer through selectTab, not here.
            override fun canSelectTab(tabType: MainTabType): Boolean {
                when (tabType) {
                    MainTabType.TAB_CALENDAR -> {
                        Tracker.trackEvent("task", "task_homepage", "click_calendar", null)
                    }
                    MainTabType.TAB_MATRIX -> {
                        Tracker.trackEvent("priority", "click", "", null)
                    }
                    else -> {
                        Tracker.trackEvent("task", "calendar_view", "click_task", null)
                    }
                }
                mainViewModel.setMainTab(tabType)
                return true
            }
        })
        iv_reminder.setOnClickListener(PaymentClickListener(this, 1))
        calendar_more_icon.setOnClickListener { onCalendarMoreClick() }
        // The badge can change on any tab. onReminderCountChanged hides it unless the task tab is
        // current.
        mainViewModel.badgeCountLiveData2.observe(this) { reminderCount ->
            onReminderCountChanged(this, reminderCount)
        }
        // Each tab emission first starts a sync and resets the back icon tint and the status bar
        // icon style, then applies the settings for that tab.
        mainViewModel.mainTabLiveData.observe(this) { mainTab ->
            TaskSyncService.startSync()
            iv_back.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.icon_color_green))
            insetsController.isAppearanceLightStatusBars = true
            when (mainTab) {
                MainTabType.TAB_TASK -> {
                    addFragment(taskFragment)
                    main_container.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
                    iv_reminder.isVisible = true
                    // The count observer only shows the badge while the task tab is current, so
                    // returning to this tab has to restore its visibility here.
                    tv_reminder_num.isVisible = mainViewModel.hasBadgeCount()
                    calendar_more_icon.isGone = true
                    // Badge observation is restarted on every return to the task tab, as it is in
                    // onResume.
                    mainViewModel.observeBadgeCount()
                }
                MainTabType.TAB_CALENDAR -> {
                    addFragment(calendarFragment)
                    main_container.setBackgroundColor(ContextCompat.getColor(this, R.color.calendar_background_color))
                    iv_reminder.isGone = true
                    tv_reminder_num.isGone = true
                    calendar_more_icon.isVisible = true
                }
                MainTabType.TAB_MATRIX -> {
                    addFragment(matrixFragment)
                    main_container.setBackgroundColor(ContextCompat.getColor(this, R.color.evertime_color_f7f7fa))
                    iv_reminder.isGone = true
                    tv_reminder_num.isGone = true
                    calendar_more_icon.isGone = true
                    // Entering the matrix tab runs a paywall check, given an action object built
                    // on this activity.
                    mainViewModel.checkShowMatrixPaywall(UpgradeMatrixPaywallAction(this))
                }
                else -> {}
            }
            // Keeps the tab bar highlight in step when the tab changes through an intent or
            // restoreMainTab rather than a click.
            tab_layout.selectTab(mainTab)
        }

        intent?.run {
            // Intent routing runs before the guide logic, so resolveTabFromIntent below sees the
            // tab it set.
            handleIntent(this)
            val hasSave = WithoutAccountPrefs.getBoolean(
                Evernote.getAppContext(),
                "pref_key_show_module_guide",
                false
            )
            if (hasSave) return@run
            // The flag is stored before the calendar check. If the first launch opens directly on
            // the calendar tab, the guide is therefore never shown on any later launch either.
            WithoutAccountPrefs.putBoolean(Evernote.getAppContext(), "pref_key_show_module_guide", true)
            // Example: EXTRA_TAB_ID 1 resolves to TAB_CALENDAR and the guide is skipped, while 2
            // or a missing extra goes on to show it.
            val tab = resolveTabFromIntent(this)
            if (tab == MainTabType.TAB_CALENDAR) return@run
            val targetView = tab_layout.findViewById<View>(R.id.tab_calendar)
            // A negative offset of 16 dp converted to pixels, passed to the popup runnable.
            val verticalOffset = -dpToPx(16)
            val guideView = LayoutInflater.from(targetView.context)
                .inflate(R.layout.guide_calendar_note_view, null)
            val popupWindow = PopupWindow(guideView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            guideView.setOnClickListener {
                popupWindow.dismiss()
            }
            // Posted to the tab view's message queue so the popup is placed after the current
            // layout pass, not during onCreate.
            targetView.post(
                GuidePopupRunnable(
                    targetView,
                    popupWindow,
                    guideView,
                    verticalOffset
                )
            )
            // The interceptor receives touches for the popup, and the companion's
            // onCalendarTabTouch forwards them to the activity method.
            popupWindow.setTouchInterceptor(TaskHomeTouchListener(this@TaskHomeActivity, targetView))
            Tracker.trackEvent("task", "note_view_guide", "show_task", null)
            if (AppLog.isLoggable(3, null)) {
                AppLog.log(3, null, null, "\u3010Task\u3011trackEvent: action=note_view_guide, label=show_task")
            }
        }
        // These startup loads run on every creation, whatever tab is first shown.
        mainViewModel.fetchFreeTrialInfo()
        calendarViewModel.syncEvents(null)
        festivalViewModel.loadCurrentYearFestivals()
        matrixViewModel.refreshTaskSettingConfig()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate, so the bus stops delivering to this activity
        // once it is destroyed.
        RxBus.getDefault().unregister(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) return
        // A new intent on an existing instance only reroutes the tab and view type. The guide
        // logic in onCreate does not run again.
        handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        mainViewModel.observeBadgeCount()
        // syncEnabled acts as a one-shot flag, cleared at the first resume after it is set. The
        // toast appears only if the network is down at that moment.
        if (TaskSyncService.syncEnabled) {
            TaskSyncService.syncEnabled = false
            if (!NetworkUtil.isNetworkConnected()) {
                ToastUtils.show(R.string.task_reset_sync_net_error)
            }
        }
    }

    /**
     * Example: a stored MONTH for a non-paying user becomes LIST and is written back. A value that
     * resolves to itself is not rewritten.
     */
    private fun resolvePersistedViewType() {
        val prefViewType = AppPrefs.lastCheckCalendarTab.value
        val viewType = resolveViewType(prefViewType)

        if (prefViewType != viewType) {
            AppPrefs.lastCheckCalendarTab.setValue(viewType)
        }
    }

    /**
     * Only MONTH is gated. Any other value, including unknown ones, is returned unchanged. MONTH
     * is kept for paying default accounts and replaced by LIST otherwise.
     */
    private fun resolveViewType(viewType: Int): Int {
        if (viewType != ViewType.MONTH.value) return viewType
        PayWallChecker.getInstance()
        return if (AccountUtils.accountManager().getDefaultAccount().info().isPayingUser()) {
            viewType
        } else {
            if (AppLog.isLoggable(4, null)) {
                AppLog.log(4, null, null, "TaskHomeActivity calendar month view limited by paywall, reset to list view")
            }
            ViewType.LIST.value
        }
    }

    /**
     * Nothing happens without EXTRA_TAB_ID, and a view type extra is ignored unless a tab id is
     * present too. The view type passes through resolveViewType, so an intent cannot open the
     * month view for a non-paying user.
     */
    private fun handleIntent(intent: Intent) {
        val bundle = intent.extras
        if (bundle == null) return
        if (bundle.containsKey("EXTRA_TAB_ID")) {
            mainViewModel.setMainTab(resolveTabFromIntent(intent))
            if (bundle.containsKey("extra_view_type_id")) {
                val viewType = bundle.getInt("extra_view_type_id")
                val resolvedViewType = resolveViewType(viewType)
                calendarViewModel.setViewType(ViewType.findById(resolvedViewType))
            }
        }
    }

    /**
     * Maps 1 to the calendar, 2 to the matrix and anything else to tasks. When the extra is
     * missing, the current tab's value, or TAB_TASK if none is set, is used as the default and
     * goes through the same mapping.
     */
    private fun resolveTabFromIntent(intent: Intent): MainTabType {
        val oldTabId = mainViewModel.mainTabLiveData.value ?: MainTabType.TAB_TASK
        when (intent.getIntExtra("EXTRA_TAB_ID", oldTabId.value)) {
            1 -> {
                return MainTabType.TAB_CALENDAR
            }
            2 -> {
                return MainTabType.TAB_MATRIX
            }
            else -> {
                return MainTabType.TAB_TASK
            }
        }
    }

    // State is intentionally not saved.
    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
    }

    /**
     * Keeps one visible, resumed fragment in main_frame. Any exception thrown while building or
     * committing the transaction is swallowed by runCatching.
     */
    override fun addFragment(fragment: EvernoteFragment?) {
        if (fragment == null) return
        runCatching {
            val transaction = supportFragmentManager.beginTransaction()
            // The first time a fragment is shown it is added after hiding the current one. Later
            // switches only hide and show, so each fragment keeps its views.
            if (!fragment.isAdded) {
                currentFragment?.run {
                    transaction.hide(this)
                    // The hidden fragment is held at STARTED, so it pauses while hidden without
                    // losing its view.
                    transaction.setMaxLifecycle(this, Lifecycle.State.STARTED)
                }
                val extras: Bundle? = intent.extras
                if (extras != null) {
                    val args = fragment.arguments ?: Bundle()
                    val extrasClone = extras.clone() as Bundle
                    // The intent's extras are merged into the fragment's existing arguments, and
                    // extras overwrite any arguments with the same keys.
                    args.putAll(extrasClone)
                    fragment.arguments = args
                }
                transaction.add(R.id.main_frame, fragment)
            } else {
                currentFragment?.run {
                    transaction.hide(this)
                    transaction.setMaxLifecycle(this, Lifecycle.State.STARTED)
                }
                transaction.show(fragment)
            }
            transaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
            currentFragment = fragment
            // Allows committing after state has been saved without throwing, consistent with
            // onSaveInstanceState saving nothing.
            transaction.commitAllowingStateLoss()
        }
    }

    /**
     * Tests the event's raw coordinates against the view's global visible rectangle. event.x and
     * event.y are only logged.
     */
    private fun View.isTouchInView(event: MotionEvent): Boolean {
        val rect = Rect()
        getGlobalVisibleRect(rect)
        if (AppLog.isLoggable(4, null)) {
            AppLog.log(4, null, null, "isTouchEventInView ${event.x},${event.y}  ${event.rawX} ${event.rawY} ${rect.toShortString()}")
        }
        return rect.contains(event.rawX.toInt(), event.rawY.toInt())
    }

    /**
     * The bus calls this through its annotation rather than a direct call in this class, and Keep
     * stops code shrinking from removing it.
     */
    @RxBusSubscribe
    @Keep
    fun rxBusTaskSortOption(option: RxBusTaskSortOption) {
        matrixViewModel.updateTaskSort(option)
    }

    /**
     * Hides the matrix upgrade mask, tracks whether an upsell or a trial dialog was dismissed, and
     * hands tab restoration to mainViewModel.restoreMainTab.
     */
    fun onUpsellDismissed(showUpsell: Boolean, view: View?) {
        val matrixMaskView = findViewById<ConstraintLayout>(R.id.upgrade_matrix_mask_view)
        matrixMaskView.isGone = true
        if (showUpsell) {
            Tracker.trackEvent("task", "dismissed_upsell", "matrix", null)
        } else {
            Tracker.trackEvent("task", "close_trial_dialog", "matrix", null)
        }
        mainViewModel.restoreMainTab()
    }

    fun onMatrixUpsellClicked(showUpsell: Boolean, view: View) {
        // The upsell branch opens the PRO tier carousel with a promotion code. A failure is only
        // printed, and the accepted_upsell event is tracked either way. The other branch starts a
        // free trial instead.
        if (showUpsell) {
            PayWallChecker.getInstance()
            try {
                val account = AccountUtils.accountManager().getDefaultAccount()
                val sku = PayWallDiscountHelper.getPromotionCode("paywall_discount_task")
                startActivity(
                    EvernoteUtils.buildTierCarouselIntentWithSku(account, this, ServiceLevel.PRO, "matrix", sku, false)
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            Tracker.trackEvent("task", "accepted_upsell", "matrix", null)
        } else {
            mainViewModel.startFreeTrial(UpgradeMaskVisibilityAction(this))
            Tracker.trackEvent("task", "start_trial", "matrix", null)
        }
    }

    /**
     * Tracks only ACTION_OUTSIDE touches that land inside the calendar tab. It returns false, so
     * the event is never consumed here and errors are swallowed.
     */
    fun onCalendarTabTouch(calendarTab: View, view: View, event: MotionEvent): Boolean {
        runCatching {
            if (event.action == MotionEvent.ACTION_OUTSIDE) {
                if (calendarTab.isTouchInView(event)) {
                    Tracker.trackEvent("task", "note_view_guide", "click_calendar", null)
                    if (AppLog.isLoggable(3, null)) {
                        AppLog.log(3, null, null, "\u3010Task\u3011trackEvent: action=note_view_guide, label=click_calendar")
                    }
                }
            }
        }
        return false
    }

    /** The calendar's more button: opens the calendar preferences, and refreshes the calendar once they change. */
    private fun onCalendarMoreClick() {
        // The callback refreshes the calendar's current view when the preferences change.
        CalendarPreferenceDialog.show(this@TaskHomeActivity) {
            calendarFragment.refreshCurrentFragment()
        }
        Tracker.trackEvent("task", "calendar_view", "click_more", null)
        if (AppLog.isLoggable(3, null)) {
            AppLog.log(3, null, null, "\u3010Task\u3011trackEvent: action=calendar_view, label=click_more")
        }
    }

    companion object {
        /** The reminder badge's count: shown on the task tab when above zero. */
        @JvmStatic
        fun onReminderCountChanged(activity: TaskHomeActivity, reminderCount: Int) = with(activity) {
            // Example: a count of 150 shows "···" and 5 shows "5". A count of 5 while the calendar
            // tab is current is hidden, but its text is still set so it is up to date when the
            // badge reappears.
            if (reminderCount > 0 && mainViewModel.mainTabLiveData.value == MainTabType.TAB_TASK) {
                tv_reminder_num.text = if (reminderCount > 99) "···" else reminderCount.toString()
                tv_reminder_num.isVisible = true
            } else {
                tv_reminder_num.text = if (reminderCount > 99) "···" else reminderCount.toString()
                tv_reminder_num.isGone = true
            }
        }

        /** The calendar guide popup's touch listener (TaskHomeTouchListener). */
        @JvmStatic
        fun onCalendarTabTouch(activity: TaskHomeActivity, calendarTab: View, view: View, event: MotionEvent): Boolean =
            activity.onCalendarTabTouch(calendarTab, view, event)

        /** The calendar's more button click, as the activity's own listener handles it. */
        @JvmStatic
        fun onCalendarMoreClicked(activity: TaskHomeActivity, view: android.view.View) = activity.onCalendarMoreClick()
    }
}
