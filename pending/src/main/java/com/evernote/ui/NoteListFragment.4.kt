package com.evernote.ui

import android.content.BroadcastReceiver
import android.content.Intent
import android.graphics.Rect
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.UiThread
import app.image.LockState
import app.image.NotebookRestrictions
import app.image.ServiceLevel
import attachment.AttachmentType
import accountsync.AccountSyncHelper
import business.BusinessModeController
import callbacks.ResultCallback
import com.evernote.Evernote
import com.evernote.android.multishotcamera.util.ViewUtil
import com.evernote.android.plurals.PluralFormatter
import com.evernote.asynctask.MoveNotesPreCheckAsyncTask
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.asynctask.ReminderAsyncTask
import com.evernote.client.Account2
import com.evernote.client.tracker.EventTracker
import com.evernote.android.room.entity.Workspace
import com.evernote.help.Tutorial
import com.evernote.help.TutorialManager
import com.evernote.messages.MessageManager
import com.evernote.messages.NauPrompts
import com.evernote.messaging.MessageComposerIntent
import com.evernote.ui.helper.AbstractCursorList
import com.evernote.ui.helper.EntityHelper
import com.evernote.ui.helper.NotesHelper
import com.evernote.ui.helper.ThreadHelper
import com.evernote.ui.helper.ViewOptionsDialogs
import com.evernote.ui.search.SearchListCallbacks
import com.evernote.ui.search.SearchResultsListFragment
import com.evernote.ui.skittles.SkittlesController
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.ui.widget.SwitchCompatFix
import com.evernote.util.AccountUtils
import com.evernote.util.ApplicationUtils
import com.evernote.util.ShortcutUtil
import com.evernote.util.StackUtils
import com.evernote.util.TimeFormatter
import com.evernote.util.ToastUtils
import com.evernote.util.ViewRefresher
import com.evernote.util.WorkspaceUtil
import com.obnevio.R
import com.obnevio.coupon.controller.CouponController
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.main.activity.MainActivity
import com.obnevio.paywall.dialog.PaywallChecker
import com.evernote.util.LockManager
import logging2.Logger2 as Logger
import promotion.PromotionConfig
import reactivefunctions.Mapper
import reactivefunctions.ResultHandler
import reactiveplugins.Hooks
import reactivescheduling.UiSchedulers
import tuples.KeyValue
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap

open class NoteListFragment : EvernoteFragment(), AbstractCursorList.CursorListener,
    ShortcutUtil.ShortcutsListener, MessageManager.CardHolder, Tutorial.HelpListener,
    SearchListCallbacks, ViewOptionsDialogs.OptionsSource, ProgressAsyncTask.TaskResultListener,
    FreshmanChecker.FreshmanCallback {

    companion object {
        @JvmField
        protected val LOG: Logger = Logger.forClass(NoteListFragment::class.java)

        @JvmField
        var headerFlag = false

        @JvmStatic
        fun createMessageIntent(fragment: NoteListFragment, notebookGuid: String, forceNoTabs: Boolean): Intent {
            return MessageComposerIntent.Builder(fragment.mActivity).apply {
                setSkipThread(true)
                setAttachmentType(AttachmentType.NOTEBOOK.value)
                setNotebookGuid(notebookGuid)
                setLinked(fragment.isLinked)
                setBusiness(fragment.isBusinessNotebook)
                setAttachmentTitle(fragment.notebookName)
                setForceNoTabs(forceNoTabs)
                setFragmentId(2100)
            }.build()
        }
    }

    /**
     * Set by handleMoveIntent while noteListAdapter is null, and cleared by startMoveNotes.
     */
    private var pendingAction: Runnable? = null
    protected var headerHeight = 0
    internal var plurals: PluralFormatter? = null
    protected var entityHelperBase: EntityHelper? = null
    protected var notebookRestrictions: NotebookRestrictions? = null
    protected var skittlesController: SkittlesController? = null
    protected var isBusinessNotebook = false
    protected var noteListAdapter: NotesHelper? = null
    protected var notebookName: String? = null
    protected var businessMode: BusinessModeController? = null
    protected var listView: ListView? = null
    protected var isPromptShowing = false
    protected var emptyStateLayout: RelativeLayout? = null
    protected var headerView: View? = null
    protected var notebookShareInfo: TextView? = null
    protected var emptyView: View? = null
    protected var iconView: ImageView? = null
    protected var offlineSwitch: SwitchCompatFix? = null
    protected var detailText: TextView? = null
    protected var selectionHelper: ViewOptionsDialogs.ViewOptionAdapter? = null
    protected var emptyTextView: TextView? = null
    protected var emptyViewStub: ViewStub? = null
    protected var isEmpty = false
    protected var menuItemOne: MenuItem? = null
    protected var emptyStateStub: ViewStub? = null
    protected var menuItem: MenuItem? = null
    protected var guideOverlay: View? = null
    private var refreshReceiver: BroadcastReceiver? = null
    private var noteReceiver: BroadcastReceiver? = null
    protected var banner: EvernoteBanner? = null
    protected var intentHandled = false
    protected var hasLinkedContent = false
    /**
     * -1 means no known sync time, and updateOfflineUi then omits the time.
     */
    protected var lastSyncTime: Long = -1
    protected var listAdapter: ExpandableAdapter? = null
    protected var isLinked = false
    protected var listLoaded = false
    protected var isRefreshing = false
    protected var contextMenuEnabled = true
    protected var selectedPosition = 0
    /**
     * -1 means no protected position. A tap on a selected note at this position only resets this
     * field to -1 and keeps the note selected, so a second tap is needed to remove it.
     */
    protected var selectedPosition2 = -1
    protected var showEmptyState = true
    protected var lockState = LockState.NO_LOCK.value
    protected var savedScrollPosition = -1
    /**
     * Keys are list positions and values are note guids; the positions only hold while the list is
     * unchanged.
     */
    protected var selectedNotes = HashMap<Int, String>()
    protected var multiSelectReminderMap = HashMap<Int, String>()
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    var uiHandler: Handler = NoteListFragmentHandler(this, Looper.getMainLooper())
    private var iconTinted = true

    /**
     * guideOverlay is inflated from the stub only once, on the first lock, because a ViewStub can
     * be inflated a single time. Later calls only toggle its visibility.
     */
    private fun updateLockView() {
        if (lockState == LockState.LOCKED.value) {
            if (guideOverlay == null) {
                guideOverlay = emptyStateStub!!.inflate()
                guideOverlay!!.findViewById<View>(R.id.settings).setOnClickListener(object: View.OnClickListener {
                    override fun onClick(view: View) {
                        EventTracker.trackEventWithProperties(
                            "privacy_lock",
                            "click",
                            "privacy_lock_settings",
                            null,
                            kotlin.collections.g0_2.f(
                                KeyValue(
                                    "notebook_id",
                                    entityHelperBase!!.getGuid() ?: ""
                                )
                            )
                        )
                        val defaultDisplay = mActivity.window.windowManager.defaultDisplay
                        val loc = IntArray(2)
                        view.getLocationOnScreen(loc)
                        val inflater = LayoutInflater.from(mActivity)
                        val pop = inflater.inflate(R.layout.layout_private_lock_mask_menu, null)
                        val popWindow = PopupWindow(pop, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        // Measuring with 0, which is MeasureSpec.UNSPECIFIED, gives pop a
                        // measuredWidth before it is shown. The x position depends on that width.
                        pop.measure(0, 0)
                        pop.findViewById<View>(R.id.tv_cancel_the_notebook_privacy_lock).setOnClickListener(CancelPrivacyLockClickListener(this@NoteListFragment, popWindow))
                        pop.findViewById<View>(R.id.tv_forgot_password).setOnClickListener(ForgotPasswordClickListener(this@NoteListFragment, popWindow))
                        popWindow.isFocusable = true
                        popWindow.elevation = 0f
                        popWindow.isOutsideTouchable = true
                        val valueInDp = ViewUtil.dpToPixels(mActivity, 10f)
                        // Right-aligns the popup with a 10dp margin and places it just below the
                        // tapped view. For example, a 1080px display, a 400px popup and a 30px
                        // margin give x = 650.
                        val x =
                            defaultDisplay.width - pop.measuredWidth - valueInDp
                        val y = loc[1] + view.height + valueInDp
                        popWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y)
                    }
                })
                guideOverlay!!.findViewById<View>(R.id.verify_password).setOnClickListener(object: View.OnClickListener {
                    override fun onClick(view: View) {
                        LockManager.showVerifyDialog(childFragmentManager, entityHelperBase!!.getGuid(),
                            object: ResultCallback<Any?, Any?> {
                                override fun invoke(o2: Any?): Any? {
                                    // The callback is expected to deliver a Boolean, and only true
                                    // refreshes the menu.
                                    if (o2 as Boolean) {
                                        refreshOptionsMenu()
                                    }
                                    return null
                                }
                            })
                    }
                })
            }
            guideOverlay!!.visibility = View.VISIBLE
        } else {
            if (guideOverlay != null) {
                guideOverlay!!.visibility = View.GONE
            }
        }
        // Always invalidated, because getOptionsMenuResId hides the menu while the lock overlay is
        // visible.
        mActivity.invalidateOptionsMenu()
    }

    private fun isInFirstLaunchTutorial(): Boolean {
        val manager = TutorialManager
        val currentTutorial = manager.currentTutorial
        // True only during the FIRST_LAUNCH_SKITTLE tutorial.
        return manager.isInTutorial && currentTutorial != null && currentTutorial.getType() === TutorialManager.TutorialType.FIRST_LAUNCH_SKITTLE
    }

    private val isAccessible: Boolean
        get() = !isLinked || com.davemorrissey.labs.subscaleview.c_2.o(notebookRestrictions)

    private fun toggleMultiSelect(position: Int, view: View?) {
        if (view == null) {
            LOG.verbose("addMultiSelectPosition - view is null", null)
        }

        if (selectedNotes.containsKey(position)) {
            androidx.constraintlayout.core.motion.a_2.h("multiselect map contains key = ", position, LOG, null)
            if (position != selectedPosition2) {
                selectedNotes.remove(position)
            } else {
                selectedPosition2 = -1
            }
        } else {
            // The cap of 20 is checked before adding, so the 21st tap shows the toast and changes
            // nothing. The message is formatted with the same 20 and must stay in step with the
            // cap.
            if (selectedNotes.size >= 20) {
                ToastUtils.show(
                    getString(
                        R.string.cannot_select_more_notes_multiselect,
                        20
                    ), Toast.LENGTH_LONG
                )
                return
            }

            androidx.constraintlayout.core.motion.a_2.h("adding to multiselect map key = ", position, LOG, null)
            val note_guid = noteListAdapter!!.getString(position, 0)
            // In search results, a user failing the paywall or service-level check can still
            // select a note, but only if its group is found and not restricted. A null or
            // restricted group is skipped silently, while the title still refreshes.
            if (this is SearchResultsListFragment) {
                var canTakeNote: Boolean = true

                if (androidx.constraintlayout.core.widgets.a_2.c()) {
                    canTakeNote = PaywallChecker.isAllowed()
                } else {
                    if (AccountUtils.accountManager().getCurrentAccount().info().getServiceLevel().value < ServiceLevel.PREMIUM.value) {
                        canTakeNote = false
                    }
                }

                if (canTakeNote) {
                    this.selectedNotes[position] = note_guid
                } else {
                    val groupIndex = this.listAdapter!!.getGroupIndex(position)
                    val note = this.listAdapter!!.getGroup(groupIndex)
                    if (note != null && note.restricted == false) {
                        this.selectedNotes.put(position, note_guid)
                    }
                }
            } else {
                selectedNotes[position] = note_guid
            }
        }
        updateActionModeTitle()
    }

    /**
     * True only for filter type 7 and only when the account has a private lock.
     */
    private val isPrivateLockEnabled: Boolean
        get() = if (entityHelperBase != null &&
            entityHelperBase!!.getFilterType() == 7
        ) {
            account.info().hasPrivateLock()
        } else false

    /**
     * False when the adapter is missing or closed, or when any selected position is no longer
     * selectable. An empty selection returns true.
     */
    private fun allSelectedAvailable(): Boolean {
        if (noteListAdapter == null || noteListAdapter!!.isClosed()) {
            return false
        }

        for (pos in selectedNotes.keys) {
            // Check that the adapter item is in the model
            if (!noteListAdapter!!.isSelectable(pos)) {
                return false
            }
        }

        return true
    }

    /**
     * Example: "a, ,b," gives [a, b]. Characters up to and including space are trimmed, and empty
     * items are dropped, so "" gives an empty list.
     */
    private fun parseCommaList(text: String): ArrayList<String> {
        val list = listOf(*text.split(",".toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray())

        val out = ArrayList<String>()
        for (s in list) {
            val t = s.trim { it <= ' ' }
            if (!t.isEmpty()) {
                out.add(t)
            }
        }

        return out
    }

    private fun setReminder(timeMillis: Long, noteGuid: String, notebookGuid: String) {
        // A positive time adds a reminder; zero or a negative time removes it. Both paths are
        // posted, so they run on the main thread.
        if (timeMillis > 0) {
            uiHandler.post {
                val cal = Calendar.getInstance()
                cal.timeInMillis = timeMillis
                val reminderDate: Date = cal.time
                try {
                    val time = reminderDate.time
                    LOG.debug("reminder:adding:$time", null)
                    // Progress is shown before the task starts, so the catch must hide it again if
                    // building or starting the task throws.
                    setProgressShowing(true)
                    ReminderAsyncTask(
                        Evernote.getAppContext(), account, noteGuid, notebookGuid,
                        ReminderAddedListener(this, time, false)
                    ).addReminder(time, true, true, false)
                } catch (e: Exception) {
                    setProgressShowing(false)
                    ToastUtils.show(R.string.operation_failed, 1, 0)
                    LOG.error("reminder could not be added:", e)
                }
            }
        } else {
            uiHandler.post {
                EventTracker.trackEventWithValue(
                    "reminder",
                    "reminder_action",
                    "remove_date",
                    0L
                )
                removeReminder(noteGuid, notebookGuid, true, R.string.reminder_date_removed)
            }
        }
    }

    private fun setAdapterEnabled(enabled: Boolean) {
        listAdapter?.setEnabled(enabled)
    }

    private fun startMoveNotes(
        sourceAccount: Account2,
        dest: Account2,
        selectedNotes: HashMap<Int, String>,
        hasPayload: Boolean,
        notebookGuid: String?,
        notebookTitle: String?,
        destinationIsLinked: Boolean,
        destinationType: String?
    ) {
        // Cleared before starting, so a move that was deferred through pendingAction cannot run a
        // second time. The pre-check runs on the thread pool executor instead of the default
        // serial executor, so it is not queued behind other AsyncTasks.
        pendingAction = null
        MoveNotesPreCheckAsyncTask(
            this, sourceAccount, dest, noteListAdapter,
            selectedNotes,
            hasPayload, notebookGuid, notebookTitle, destinationIsLinked,
            MoveNotesPreCheckListener(
                this, selectedNotes, sourceAccount, dest, hasPayload, notebookGuid, notebookTitle, destinationIsLinked, destinationType
            )
        )
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    fun trackNauShown(
        fieldTestType: NauPrompts.Prompt,
        isFirstView: Boolean
    ) {
        // Tracks once per showing, unless isFirstView forces another event.
        if (!isPromptShowing || isFirstView) {
            val promptCount = NauPrompts.promptCount
            EventTracker.trackEvent(
                "nau", "FLE",
                fieldTestType.label, null
            )
            isPromptShowing = true
        }
    }

    /**
     * A null result does nothing. The destination account falls back to the current account when
     * the intent names none.
     */
    fun handleMoveIntent(
        data: Intent?,
        selectedNotes: Map<Int, String>
    ) {
        if (data == null) {
            return
        }

        val sourceIsLinked = isLinked
        // which notebook are we moving to?
        val destinationGuid = data.getStringExtra("EXTRA_NB_GUID")
        val destinationName = data.getStringExtra("EXTRA_NB_TITLE")
        val destinationIsLinked = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false)
        val destinationIsBusiness = data.getBooleanExtra("EXTRA_IS_BUSINESS_NB", false)
        val currentAccount = account
        val destAccount = AccountUtils.accountManager().getAccountFromIntent(data) ?: currentAccount
        val destPersonal = destAccount.info()
        val destType = if (destinationIsBusiness) {
            destPersonal.getBusinessDefaultNotebook()
        } else {
            destPersonal.getDefaultNotebook()
        }

        // The selection is copied so that clearing selectedNotes later, for example in
        // endMultiSelect, does not empty the map used by the running or deferred move.
        val clone = HashMap(selectedNotes)

        if (noteListAdapter != null) {
            startMoveNotes(currentAccount, destAccount, clone, sourceIsLinked, destinationGuid, destinationName, destinationIsLinked, destType)
        } else {
            // Delay the move until the notebook query is available
            pendingAction = Runnable { startMoveNotes(currentAccount, destAccount, clone, sourceIsLinked, destinationGuid, destinationName, destinationIsLinked, destType) }
        }
    }

    private fun updateSkittlesVisibility() {
        if (skittlesController == null) {
            return
        }
        if (!isCooperationSpaceScreen()) {
            // 8 is View.GONE and 0 is View.VISIBLE. Outside list mode the enabled state is left
            // unchanged.
            setSkittlesState(8, null)
            return
        }
        if (isListModeActive) {
            setSkittlesState(0, isAccessible)
        } else {
            setSkittlesState(0, null)
        }
    }

    @UiThread
    private fun loadWorkspaceForNotebook() {
        // Whether the lookup succeeds, falls back to WorkspaceUtil, or finds nothing,
        // updateOfflineUi always runs on the main thread. The workspace only affects what is
        // logged.
        if (isBusinessNotebook && progressEndOffsetRef.notebookGuid != null) {
            account.workspaces().findForNotebook(progressEndOffsetRef.notebookGuid)
                .onErrorResume(object : Mapper<Throwable, Any?> {
                    override fun apply(e2: Throwable): Any? {
                        val lookup = WorkspaceUtil.getInstance()
                            .getWorkspaceForNotebook(account, progressEndOffsetRef.notebookGuid)
                            .map(WorkspaceLookupMapper(this))
                        val fallback = WorkspaceLookupFallback(this)
                        return Hooks.wrap(io.reactivex.internal.operators.maybe.j_2(lookup, fallback))
                    }
                })
                .observeOn(UiSchedulers.mainThread())
                .subscribe(object : ResultHandler<Workspace?, Throwable?> {
                    override fun accept(workspace: Workspace?, t2: Throwable?) {
                        if (workspace != null) {
                            updateOfflineUi()
                        } else {
                            LOG.warn("No workspace was found for notebook. $t2", null)
                            updateOfflineUi()
                        }
                    }
                })
        } else {
            updateOfflineUi()
        }
    }

    @UiThread
    private fun updateOfflineUi() {
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(0, headerHeight, 0, 0)

        iconView!!.visibility = View.INVISIBLE
        notebookShareInfo!!.text = ""
        refreshToolbarState()
        emptyView!!.visibility = View.GONE
        emptyView!!.setOnClickListener(EmptyViewClickListener(this))
        val s = StringBuilder()
        if (hasLinkedContent) {
            s.append(mActivity.getString(R.string.available_offline_nb_header))
            if (!offlineSwitch!!.isChecked) {
                offlineSwitch!!.setCheckedDontNotify(true)
            }
        } else {
            s.append(mActivity.getString(R.string.not_available_offline))
            if (offlineSwitch!!.isChecked) {
                offlineSwitch!!.setCheckedDontNotify(false)
            }
        }

        // Example result: the offline header text followed by a space and the formatted sync time.
        if (lastSyncTime >= 0) {
            s.append(" ").append(TimeFormatter.format(lastSyncTime))
        }
        detailText!!.text = s

        headerView!!.visibility = if (ApplicationUtils.shouldHideHeader()) View.GONE else View.VISIBLE
        updateHeaderVisibility()

        ViewRefresher.refresh(
            mActivity,
            this
        )
    }

    private fun updateHeaderVisibility() {
        // A null or empty promotion content hides the layout.
        emptyStateLayout!!.visibility =
            if (!TextUtils.isEmpty(PromotionConfig.getContent())) View.VISIBLE else View.GONE
    }

    private fun scheduleRefresh(arg1: Int, delayMillis: Long, syncNotebooks: Boolean) {
        if (uiHandler == null) {
            return
        }

        LOG.debug("refresh called -- $arg1 delayMillis = $delayMillis " + StackUtils.getCallers(5), null)

        // arg2 carries syncNotebooks as 1 or 0.
        val msg = uiHandler.obtainMessage(5)
        msg.arg1 = arg1
        msg.arg2 = if (syncNotebooks) 1 else 0
        uiHandler.sendMessageDelayed(msg, delayMillis)
    }

    private fun setSkittlesState(visibility: Int?, enabled: Boolean?) {
        // The attachment check runs when the post executes, since the fragment may detach between
        // posting and running. A null argument leaves that property unchanged.
        uiHandler.post {
            if (!isAttachedToActivity) {
                return@post
            }
            if (skittlesController != null) {
                if (visibility != null) {
                    skittlesController!!.setVisibility(visibility)
                }
                if (enabled != null) {
                    skittlesController!!.setEnabled(enabled)
                }
            }
        }
    }

    protected fun resetActionMode() {
        mActivity.dismissActionMode()
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout!!.isEnabled = true
        }
        refreshSkittleVisibility(0)
        setActionModeStyle(false, false)
    }

    fun exitSelection() {
        endMultiSelect(true)
    }

    /**
     * -1 means no menu. The order of the branches sets precedence: helper mode, then list mode,
     * then the search variant.
     */
    override fun getOptionsMenuResId() = when {
        isHelperActive -> if (!isEmpty) R.menu.notelist_inactive_activity else -1

        isListModeActive -> {
            /*
             * A locked private notebook with its lock view shown has no menu
             */
            if (lockState == LockState.LOCKED.value && guideOverlay?.visibility == View.VISIBLE) {
                -1
            } else {
                R.menu.notebook_notelist_activity
            }
        }

        !iconTinted && mActivity is MainActivity -> R.menu.notelist_activity_show_search

        else -> R.menu.notelist_activity
    }

    /**
     * When called off the main thread with informActivity set, a second call with informActivity
     * false is posted to the UI thread, but this call still carries on and clears state here too.
     * Cleanup runs only while notes are selected or action mode is active, so calling it again
     * afterwards does nothing.
     */
    protected fun endMultiSelect(informActivity: Boolean) {
        if (informActivity) {
            if (!ThreadHelper.isMainThread()) {
                uiHandler.post { endMultiSelect(false) }
            }
        }

        if (selectedNotes.size != 0 || isActionModeActive) {
            LOG.debug("endMultiSelectNoteActionMode - called", null)
            selectedNotes.clear()
            menuItemOne = null
            menuItem = null

            if (listAdapter != null) {
                listAdapter!!.setMultiSelectMode(false)
                // Passing the now empty values makes the adapter drop its highlights.
                listAdapter!!.setSelectedNotes(selectedNotes.values)
                getNoteCount()
                if (context is MainActivity) {
                    (context as MainActivity).onSelectionCleared()
                }
            }

            resetActionMode()
            if (secondaryToolbarView is MainActivity) {
                (secondaryToolbarView as MainActivity).onActionModeEnded()
            }
        }
    }

    /**
     * Requires listAdapter to be non-null. Selected notes take precedence over reminders for the
     * title. Deselecting the last item ends multi-select.
     */
    protected fun updateActionModeTitle() {
        listAdapter!!.setSelectedReminders(multiSelectReminderMap.values)
        listAdapter!!.setSelectedNotes(selectedNotes.values)
        getNoteCount()
        if (selectedNotes.size > 0) {
            mActivity.setActionModeTitle(
                getString(
                    R.string.selected_n,
                    selectedNotes.size
                )
            )
            if (menuItemOne != null) {
                if (selectedNotes.size == 1) {
                    // The single-note item is visible only when exactly one note is selected.
                    menuItemOne!!.isVisible = true
                } else {
                    menuItemOne!!.isVisible = false
                }
            }
            if (menuItem != null) {
                // The "N" placeholder is replaced with the count, for example "3".
                val title = plurals!!.format(
                    R.string.plural_move_notes_title,
                    "N",
                    selectedNotes.size.toString()
                )
                menuItem!!.title = title
            }
            refreshShortcutMenuItems(selectedNotes.values)
        } else if (multiSelectReminderMap.size > 0) {
            mActivity.setActionModeTitle(
                getString(
                    R.string.selected_n,
                    multiSelectReminderMap.size
                )
            )
        } else {
            endMultiSelect(true)
        }
    }

    /**
     * Worked examples with visibleHeight 100: scrolled past the first row gives 150; a header
     * showing 300px gives 350; a header of 80px gives 150. Outside list mode the result is the
     * toolbar height plus 100.
     */
    override val progressEndOffset: Int
        get() {
            val tbHeight =
                mActivity.resources.getDimension(R.dimen.standard_toolbar_height).toInt()
            val visibleHeight = getVisibleHeaderHeight()
            if (isListModeActive) {
                if (listView!!.firstVisiblePosition > 0) {
                    return visibleHeight * 3 / 2
                }
                val r = Rect()
                headerView!!.getGlobalVisibleRect(r)
                val h = r.height()
                return if (h > visibleHeight) {
                    h + visibleHeight / 2
                } else visibleHeight * 3 / 2
            } else {
                return tbHeight + visibleHeight
            }
        }

    /**
     * Before the intent is handled, the flag comes from the pending intent, or else the activity's
     * intent: search or view actions, or FILTER_BY 3 or 9. Afterwards it follows isRefreshing. The
     * result is true only when the flag, helper mode, private lock and action mode are all off.
     */
    override fun isCooperationSpaceScreen(): Boolean {
        var flag = false
        if (intentHandled) {
            flag = isRefreshing
        } else {
            var intent = pendingIntent
            if (intent == null && mActivity != null) intent =
                (mActivity as EvernoteFragmentActivity).intent
            if (intent != null) {
                val action = intent.action
                var type = -1
                val extras = intent.extras
                if (extras != null) {
                    type = extras.getInt("FILTER_BY", -1)
                }
                flag =
                    "com.obnevio.action.SEARCH_NOTES" == action || "android.intent.action.SEARCH" == action || "com.evernote.intent.action.VIEW" == action || type == 3 || type == 9
            }
        }
        return if (!flag && !isHelperActive && !isPrivateLockEnabled && !isActionModeActive) java.lang.Boolean.TRUE else java.lang.Boolean.FALSE
    }

    /**
     * Clears only the reminder selection; selectedNotes is left as it is.
     */
    protected fun clearSelectedNotebooks() {
        multiSelectReminderMap.clear()
        if (listAdapter != null) {
            listAdapter!!.setSelectedReminders(multiSelectReminderMap.values)
            getNoteCount()
        }
        resetActionMode()
    }

    fun clearCaches() {
        MessageManager.getInstance().refresh()

        // The sync calls run in this order on a new background thread, while the message refresh
        // above runs on the caller's thread.
        Thread(Runnable {
            AccountSyncHelper.syncState(account)
            AccountSyncHelper.syncLimits(account)
            CouponController.refresh()
        }).start()
    }

    override fun needsMigrationCheck(): Boolean {
        // True when there is no entity helper or its filter type is 0.
        return entityHelperBase == null || entityHelperBase!!.getFilterType() == 0
    }

}
