package com.evernote.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.MiscUtils
import com.evernote.android.multishotcamera.util.AnimatorCompat
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.room.types.ItemType
import com.evernote.asynctask.CreateShortcutsAsyncTask
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.client.EvernoteService
import com.evernote.client.tracker.Tracker
import com.evernote.engine.comm.CommEngineEmbeddedView
import com.evernote.help.Tutorial
import com.evernote.messages.MessageManager
import com.evernote.payment.unpaid.RemindUnpaidCardHelper
import com.evernote.ui.helper.AbstractCursorList
import com.evernote.ui.helper.LinkedNotebookCursorHelper
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.NoteQueryBuilder
import com.evernote.ui.helper.ReminderDisplayOptions
import com.evernote.ui.helper.ViewOptionsDialogs
import com.evernote.ui.notebook.NotebookSubmitHelper
import com.evernote.ui.search.SearchListCallbacks
import com.evernote.ui.skittles.SkittlesController
import com.evernote.util.AccountUtils
import com.evernote.util.LockManager
import com.evernote.util.ShortcutUtil
import com.evernote.util.ViewUtil2
import com.google.android.material.appbar.AppBarLayout
import com.obnevio.R
import com.obnevio.common.views.NoteListFooterView
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.ralverix.RalveRixCardManager
import com.obnevio.main.activity.MainActivity
import logging2.Logger2 as Logger
import app.image.LockState
import app.image.NotebookRestrictions
import app.ai.PopupAnchor
import popup.PopupController
import types.NotebookLevel
import app.types.NotebookPrivilegeLevel
import java.io.IOException
import java.util.Calendar
import java.util.Date

open class NoteListFragment : EvernoteFragment(), AbstractCursorList.CursorListener,
        ShortcutUtil.ShortcutsListener, MessageManager.CardHolder, Tutorial.HelpListener, SearchListCallbacks,
        ViewOptionsDialogs.OptionsSource, ProgressAsyncTask.TaskResultListener, FreshmanChecker.FreshmanCallback {

    interface IndexResolver {
        fun resolvePosition(cursor: NoteListCursor, position: Int, key: String): Int
    }

    private var pendingRunnable: Runnable? = null
    internal var plurals: PluralFormatter? = null
    protected var scrollOffset: Int = 0
    protected var entityHelperBase: NoteQueryBuilder? = null
    private var pendingGuid: String? = null
    protected var notebookRestrictions: NotebookRestrictions? = null
    protected var notebookGuid: String? = null
    protected var unpaidCardHelper: RemindUnpaidCardHelper? = null
    protected var currentGuid: String? = null
    protected var hasFooter: Boolean = false
    protected var ralveRixCardManager: RalveRixCardManager? = null
    @Volatile
    protected var lastAccountKey: String? = null
    protected var cardContainer: ViewGroup? = null
    @Volatile
    protected var linkedNotebookModel: NotebookRestrictions? = null
    protected var skittlesController: SkittlesController? = null
    protected var isBusinessNotebook: Boolean = false
    protected var hasAlarms: Boolean = false
    protected var pendingReload: Boolean = false
    protected var noteListAdapter: NoteListCursor? = null
    protected var isBusiness: Boolean = false
    protected var notebookName: String? = null
    protected var notebookGuid2: String? = null
    protected var headerText: String? = null
    protected var footerText: String? = null
    protected var actionMode: PopupController? = null
    private var currentPrompt: ReminderCallbacks? = null
    protected var notebookType: Int = 0
    protected var isPromptShowing: Boolean = false
    protected var appBarLayout: AppBarLayout? = null
    protected var showHeader: Boolean = false
    internal var popupAnchor: PopupAnchor? = null
    protected var emptyView: View? = null
    protected var commEngineView: CommEngineEmbeddedView? = null
    protected var headerCount: Int = 0
    protected var contentContainer3: ViewGroup? = null
    protected var isFirstLoad: Boolean = false
    protected var sortHelper: ReminderDisplayOptions? = null
    protected var addShortcutItem: MenuItem? = null
    private var syncReceiver: BroadcastReceiver? = null
    private var notebookSubmitHelper: NotebookSubmitHelper? = null
    protected var filterMenuItem: MenuItem? = null
    private var accountReceiver: BroadcastReceiver? = null
    private var footerView: NoteListFooterView? = null
    private var appContext: Context = Evernote.getAppContext()
    protected var selectionRestored: Boolean = false
    protected var reminderDoneStates: HashMap<String, Boolean> = HashMap()
    protected var hasLinkedContent: Boolean = false
    /**
     * Stays -1 until a list-mode build assigns it.
     */
    protected var lastSyncTime: Long = -1L
    protected var reminderFilter: NotebookLevel = NotebookLevel.NONE
    protected var needsRefresh: Boolean = true
    protected var listAdapter: NoteListAdapter? = null
    protected var isLinked: Boolean = false
    protected var pendingRefresh: Boolean = false
    protected var isRefreshing: Boolean = false
    protected var isScrolling: Boolean = false
    protected var isLoading: Boolean = false
    protected var selectedPosition: Int = 0
    protected var listPosition: Int = 0
    /**
     * Loaded from the key "NoteListFragment", with BY_DATE_UPDATED as the default.
     */
    protected var sortOrder: NoteListCursor.SortOrder = NoteListCursor.SortOrder.load("NoteListFragment",
            NoteListCursor.SortOrder.BY_DATE_UPDATED)
    protected var localNoteCount: Int = 0
    protected var lastPosition: Int = 0
    protected var showSelection: Boolean = false
    protected var showEmptyState: Boolean = true
    protected var lockState: Int = LockState.NO_LOCK.value
    protected var selectedNotes: HashMap<Int, String> = HashMap()
    private var hasPrivateLock: Boolean = false
    var uiHandler: Handler = UiHandler(this, Looper.getMainLooper())

    /**
     * Builds one composite cursor. Its children are the reminder cursors and, unless onlyReminders
     * is set, the main note cursor, which is always added last. When the build succeeds and
     * needsRefresh is set, it also refreshes the notebook fields, counts and footer state.
     */
    protected open fun createEntityHelper(chunkMode: Boolean, onlyReminders: Boolean): NoteListCursor {
        LOG.debug("createEntityHelper()::mIsLinked=" + isLinked
                + "::mPosition=" + listPosition
                + "::chunkMode=" + chunkMode, null)
        if (DEBUG_ENABLED) {
            MiscUtils.appendAndLog(StringBuilder("createEntityHelper(): "),
                    if (onlyReminders) "reminders only" else "both cursors", LOG, null)
        }
        if (entityHelperBase == null) {
            entityHelperBase = NoteQueryBuilder(account)
        }
        if (isListModeActive()) {
            val theGuid = currentNotebookGuid
            // The lock is held only while the guid is resolved. A failed unlock is logged rather
            // than thrown, so it cannot replace an exception raised inside the try.
            try {
                LockManager.getInstance().lock(theGuid)
                entityHelperBase!!.setGuid(EvernoteService.getUpdatedGuid(account, theGuid, 0))
            } finally {
                try {
                    LockManager.getInstance().unlock(theGuid)
                } catch (e: IOException) {
                    LOG.warn("trying to unlock something not locked", null)
                }
            }
        }
        // chunkSize stays 0 outside chunk mode. In chunk mode it is raised to at least 1000.
        // Example: a position mapping to 250 loads 1000 rows, and one mapping to 1500 loads 1500.
        var chunkSize = 0
        if (chunkMode) {
            chunkSize = toListPosition(listPosition)
            if (chunkSize <= 1000) chunkSize = 1000
        }
        val reminderHelpers = ArrayList<NoteListCursor>()
        val archivedReminderHelpers = ArrayList<NoteListCursor>()
        if (!isLockedStateMatching()) {
            var dueDateFlt: NoteQueryBuilder? = null
            var noFilterHelper: NoteQueryBuilder? = null
            var helperNonSubscription: NoteQueryBuilder? = null
            var dueDateFltNoSub: NoteQueryBuilder? = null
            var noFilterArchivedHelper: NoteQueryBuilder? = null
            var nonSubscriptionHelper: NoteQueryBuilder? = null
            // Each filter is applied to its own clone, so the six queries and the base query do
            // not share filter state.
            try {
                dueDateFlt = entityHelperBase!!.clone()
                noFilterHelper = entityHelperBase!!.clone()
                helperNonSubscription = entityHelperBase!!.clone()
                dueDateFltNoSub = entityHelperBase!!.clone()
                noFilterArchivedHelper = entityHelperBase!!.clone()
                nonSubscriptionHelper = entityHelperBase!!.clone()
                val date = Date()

                // Range end = 23:59:59 today in local time
                val rangeEnd: Long
                // A range end of 0 is passed when upcoming reminders are shown. Otherwise Calendar
                // keeps the current millisecond, so the end falls within the last second of today.
                if (sortHelper!!.isShowUpcoming) {
                    rangeEnd = 0
                } else {
                    val c = Calendar.getInstance()
                    c[Calendar.HOUR_OF_DAY] = 23
                    c[Calendar.MINUTE] = 59
                    c[Calendar.SECOND] = 59
                    rangeEnd = c.timeInMillis
                }
                dueDateFlt.setDueDateRange(0, rangeEnd, date,
                        sortHelper!!.isShowCompleted)

                noFilterHelper.setDueDateFilter(date,
                        sortHelper!!.isShowCompleted)

                helperNonSubscription.setIncompleteTasks(date, rangeEnd,
                        sortHelper!!.isShowCompleted)

                // These three archived variants always pass true for completed and 0 for the range
                // end. Whatever the current view options hide is therefore counted here.
                dueDateFltNoSub.setDueDateRange(0, 0, date, true)

                noFilterArchivedHelper.setDueDateFilter(date, true)

                nonSubscriptionHelper.setIncompleteTasks(date, 0, true)

                // The subscription filter goes on every copy, both current and archived. This
                // keeps the two counts comparable when they are subtracted.
                if (entityHelperBase!!.scope == 7) {
                    dueDateFlt.addSubscriptionFilter()
                    noFilterHelper.addSubscriptionFilter()
                    helperNonSubscription.addSubscriptionFilter()
                    dueDateFltNoSub.addSubscriptionFilter()
                    noFilterArchivedHelper.addSubscriptionFilter()
                    nonSubscriptionHelper.addSubscriptionFilter()
                }
            } catch (ex: CloneNotSupportedException) {
                LOG.error("createEntityHelper()", ex)
            }
            if (isLinked) {
                if (sortHelper!!.sort == NoteListCursor.SortOrder.BY_REMINDER_DATE_SECTIONS) {
                    reminderHelpers.add(LinkedNotebookCursorHelper(
                            account, 0, NoteListCursor.SortOrder.BY_TASK_DUE_DATE, dueDateFlt))
                    reminderHelpers.add(LinkedNotebookCursorHelper(
                            account, 0, NoteListCursor.SortOrder.BY_TASK_DATE, noFilterHelper))
                    // The archived cursors are only built when completed or upcoming reminders are
                    // hidden. If both are shown there is nothing extra to count, and lastPosition
                    // stays 0.
                    if (!sortHelper!!.isShowCompleted || !sortHelper!!.isShowUpcoming) {
                        archivedReminderHelpers.add(LinkedNotebookCursorHelper(
                                account, 0, NoteListCursor.SortOrder.BY_TASK_DUE_DATE, dueDateFltNoSub))
                        archivedReminderHelpers.add(LinkedNotebookCursorHelper(
                                account, 0, NoteListCursor.SortOrder.BY_TASK_DATE, noFilterArchivedHelper))
                    }
                } else {
                    reminderHelpers.add(LinkedNotebookCursorHelper(
                            account, 0, NoteListCursor.SortOrder.BY_REMINDER_NOTEBOOK,
                            helperNonSubscription))
                    if (!sortHelper!!.isShowCompleted || !sortHelper!!.isShowUpcoming) {
                        archivedReminderHelpers.add(LinkedNotebookCursorHelper(
                                account, 0, NoteListCursor.SortOrder.BY_REMINDER_NOTEBOOK,
                                nonSubscriptionHelper))
                    }
                }
            } else {
                if (sortHelper!!.sort == NoteListCursor.SortOrder.BY_REMINDER_DATE_SECTIONS) {
                    reminderHelpers.add(NoteListCursor(
                            account, 0, NoteListCursor.SortOrder.BY_TASK_DUE_DATE, dueDateFlt))
                    reminderHelpers.add(NoteListCursor(
                            account, 0, NoteListCursor.SortOrder.BY_TASK_DATE, noFilterHelper))
                    if (!sortHelper!!.isShowCompleted || !sortHelper!!.isShowUpcoming) {
                        archivedReminderHelpers.add(NoteListCursor(
                                account, 0, NoteListCursor.SortOrder.BY_TASK_DUE_DATE, dueDateFltNoSub))
                        archivedReminderHelpers.add(NoteListCursor(
                                account, 0, NoteListCursor.SortOrder.BY_TASK_DATE, noFilterArchivedHelper))
                    }
                } else {
                    reminderHelpers.add(NoteListCursor(
                            account, 0, NoteListCursor.SortOrder.BY_REMINDER_NOTEBOOK, helperNonSubscription))
                    if (!sortHelper!!.isShowCompleted || !sortHelper!!.isShowUpcoming) {
                        archivedReminderHelpers.add(NoteListCursor(
                                account, 0, NoteListCursor.SortOrder.BY_REMINDER_NOTEBOOK,
                                nonSubscriptionHelper))
                    }
                }
            }
        }
        if (!onlyReminders) {
            val init = if (chunkMode) 1 else 0

            if (isLinked) {
                reminderHelpers.add(LinkedNotebookCursorHelper(account, init, sortOrder, entityHelperBase!!))
            } else {
                reminderHelpers.add(
                        NoteListCursor(account, init, sortOrder, entityHelperBase!!))
            }
        }
        // The last index points at the last child added. When onlyReminders is false that is the
        // main note cursor. Example: date sections plus notes gives three children, so the index
        // is 2. If isLockedStateMatching() holds and onlyReminders is set, the list is empty and
        // the index is -1.
        val entityHelper: NoteListCursor = if (isLinked) LinkedNotebookCursorHelper(
                account, reminderHelpers, reminderHelpers.size - 1) else NoteListCursor(
                account, reminderHelpers, reminderHelpers.size - 1)
        // Child order is reversed only when the private lock preference is on and either this is
        // the main activity outside list mode or hasPrivateLock is set.
        val privateLockEnabled = AppPreferences.getBoolean2("key_private_lock_status", false)
        val isMainActivity = mActivity is MainActivity && !isListModeActive()
        if (privateLockEnabled && (isMainActivity || hasPrivateLock)) {
            for (child in entityHelper.getChildren()) {
                child.setReverseOrder(true)
            }
        }

        // If the refresh fails, the cursor is returned as is. No counts are taken, no observer is
        // set and needsRefresh is left set, so the next build retries the notebook lookups.
        if (!entityHelper.refreshAt(chunkSize)) {
            LOG.error("createEntityHelper()::Some problem in DB creation", null)
            return entityHelper
        }

        //If we're only loading reminders, we don't need remaining info
        if (onlyReminders) {
            return entityHelper
        }

        // Counts etc
        if (needsRefresh) {
            if (isListModeActive()) {
                val guid = currentNotebookGuid
                if (!TextUtils.isEmpty(guid)) {
                    if (isLinked) {
                        val nsp = account.noteStoreProvider
                        val linkedInfo = nsp.getNotebookRecord(guid)
                        if (linkedInfo != null) {
                            notebookRestrictions = linkedInfo.permissions
                            reminderFilter = linkedInfo.subscriptionSettings
                            isBusiness = linkedInfo.isDirty
                            notebookName = linkedInfo.shareName
                            notebookType = linkedInfo.rowId
                            notebookGuid = linkedInfo.guid
                            currentGuid = linkedInfo.notebookGuid
                            footerText = queryStringValue(account, notebookGuid)
                            updateSkittlesVisibility()
                        }
                    } else {
                        val dirtyInfo = account.noteStoreProvider.getNotebookDirtyInfo(guid)
                        if (dirtyInfo != null) {
                            isBusiness = dirtyInfo.isDirty
                            notebookType = dirtyInfo.rowId
                            notebookName = dirtyInfo.name
                            notebookGuid2 = dirtyInfo.guid
                            account.accountInfo.refreshBusinessInfo()
                            footerText = queryStringValue(account, notebookGuid2)
                        }
                    }
                    mActivity.invalidateOptionsMenu()
                }
            } else if (isHelperActive()) {
                val business = androidx.activity.result.a_2.f()
                notebookName = if (business) mActivity.getString(R.string.business_trash) else mActivity.getString(R.string.trash)
            }
            // The linked model is cleared and the business prompt is hidden when the record is
            // missing, its privilege level is NEVER or NONE, or the permission check fails. The
            // prompt call is posted to run on the main looper.
            if (lastAccountKey != null) {
                val linkedInfo = account.noteStoreProvider.getNotebookRecord(lastAccountKey)
                if (linkedInfo != null) {
                    linkedNotebookModel = linkedInfo.permissions
                }
                val privilegeLevel = linkedInfo?.syncMode
                if (linkedInfo == null || privilegeLevel == NotebookPrivilegeLevel.NEVER || privilegeLevel == NotebookPrivilegeLevel.NONE
                        || !com.davemorrissey.labs.subscaleview.c_2.o(linkedNotebookModel)) {
                    linkedNotebookModel = null
                    uiHandler.post { maybeShowBusinessPrompt(false) }
                }
            }
            // The header only falls back to the default notebook's name when no header is set yet.
            if (TextUtils.isEmpty(headerText) && (TextUtils.isEmpty(notebookName)
                            || isLinked && !com.davemorrissey.labs.subscaleview.c_2.o(notebookRestrictions))) {
                val defaultNotebook = account.accountInfo.getDefaultNotebookGuid()
                if (!TextUtils.isEmpty(defaultNotebook)) {
                    val name = account.noteStoreProvider.getNotebookDirtyInfo(defaultNotebook)
                    if (name != null) {
                        headerText = name.name
                    }
                }
            }
        }

        showEmptyState = true
        entityHelper.prepareItems()
        localNoteCount = entityHelper.countLinkedItems()
        if (showEmptyState) {
            entityHelper.moveLinkedChildren()
        }
        entityHelper.regroup()
        entityHelper.setObserver(this)
        // lastPosition is the number of reminders hidden by the view options. Example: 12 archived
        // matches and 5 shown gives 7. It stays 0 if no archived cursors exist or their refresh
        // fails.
        lastPosition = 0
        if (archivedReminderHelpers.size > 0) {
            val archivedReminders = NoteListCursor(account, archivedReminderHelpers, 0)
            if (archivedReminders.refreshAt(0)) {
                lastPosition = archivedReminders.countLinkedItems() - localNoteCount
            }
        }
        // The header is only inserted when reminders are shown or hidden. A list with neither gets
        // no header.
        if (localNoteCount + lastPosition > 0) {
            entityHelper.insertHeader()
        }
        if (needsRefresh) {
            val notebookRestrictions = notebookRestrictions
            if (mActivity != null && isLinked && isListModeActive()
                    && !account.accountInfo.hasDismissedReminderCard(notebookGuid)
                    && localNoteCount > 0
                    && reminderFilter === NotebookLevel.NONE
                    && notebookRestrictions != null && !notebookRestrictions.isNoSetReminderNotifyInApp()) {
                // uiHandler runs on the main looper, so the card and the empty-state view are
                // changed on the main thread.
                uiHandler.post {
                    showReminderCard()
                }
            } else {
                uiHandler.post {
                    // The fragment may have detached by the time the post runs.
                    if (isAttachedToActivity) {
                        hideEmptyStateView()
                    }
                }
            }
            needsRefresh = false
        }

        // When a chunk child exists, the cursor is handed to uiHandler as message 101 after 100
        // ms. Otherwise the settings provider is refreshed.
        if (entityHelper.hasChunkChild()) {
            val delayMillis = 100
            val top = uiHandler.obtainMessage(101)
            top.obj = entityHelper
            uiHandler.sendMessageDelayed(top, delayMillis.toLong())
        } else if (mActivity != null) {
            account.settingsProvider.refresh(false)
        }
        if (isListModeActive()) {
            val nspGuid = currentNotebookGuid
            // The notebook order timestamp is written only when noteListAdapter is still null.
            if (noteListAdapter == null) {
                account.noteStoreProvider.setNotebookOrder(nspGuid, isLinked, System.currentTimeMillis())
            }
            if (isLinked) {
                hasFooter = true
                if (isBusinessNotebook) {
                    hasAlarms = account.noteStoreProvider.isNotebookPublished(nspGuid)
                }
                hasLinkedContent = account.noteStoreProvider.isNotebookOffline2(nspGuid, true)
            } else {
                // The footer flag is true only for shared status 3 or 4. The status is queried
                // twice.
                hasFooter = (account.noteStoreProvider.getNotebookSharedStatus(nspGuid) == 4
                        || account.noteStoreProvider.getNotebookSharedStatus(nspGuid) == 3)
                hasLinkedContent = account.noteStoreProvider.isNotebookOffline2(nspGuid, false)
            }
            lastSyncTime = account.noteStoreProvider.getNotebookSizeBytes(nspGuid, isLinked)
        }
        return entityHelper
    }

    /**
     * Returns null for any query with no recorded state.
     */
    override fun lookupQuery(query: String): Boolean? {
        return reminderDoneStates[query]
    }

    override fun onFocusChanged(requested: Boolean) {
        showSelection = requested
        val adapter = listAdapter
        val helper = noteListAdapter
        if (adapter != null && helper != null) {
            if (requested) {
                adapter.setExtraState(helper.getItemAt(selectedPosition))
                noteCount
            } else {
                // Losing focus clears the selection index to -1 and the adapter's extra state.
                selectedPosition = -1
                adapter.setExtraState(null)
                noteCount
            }
        }
    }

    /**
     * create the shortcut to selected notes
     */
    protected open fun createShortcutsToNotes() {
        val existingShortcuts = account.settingsProvider.getShortcuts()
        var notebookGuid: String? = null
        if (mActivity == null) {
            LOG.error("createShortcutsToNotes - mActivity is null; aborting", null)
            return
        }
        if (selectedNotes.isEmpty()) {
            LOG.error("createShortcutsToNotes - mNoteMultiSelectMap is empty; aborting", null)
            return
        }
        Tracker.trackEvent("note", "note_action", "add_shortcut", 0)
        LOG.debug("createShortcutsToNotes - current count = " + existingShortcuts.size + "; trying to add = " +
                selectedNotes.size, null)

        val size = existingShortcuts.size
        // The total shortcut count may reach 250 but not exceed it. Example: 240 existing plus 15
        // selected gives 255, so dialog 2108 is shown and nothing is created.
        if (selectedNotes.size + size > 250) {
            Tracker.trackEvent("internal_android_option", "NoteListFragment", "tooManyShortcuts", 0)
            betterShowDialog(2108)
            return
        }
        if (isLinked) {
            // For linked notebooks the guid alias is taken from one selected entry, and that alias
            // is used for the whole batch.
            val entry = selectedNotes.entries.iterator().next()
            notebookGuid = noteListAdapter!!.getGuidAlias(entry.key)
        }
        CreateShortcutsAsyncTask(this, account, selectedNoteGuids, appContext, notebookGuid).executeMultiNoteTask()
    }

    /**
     * used to refresh the menus for "add shortcut", "remove shortcut"
     */
    protected open fun refreshShortcutMenuItems(shortcuts: Collection<String>) {
        // A null key set or an unavailable selected note hides both menu items.
        val oldShortcuts = account.settingsProvider.shortcutKeys
        if (oldShortcuts == null) {
            LOG.warn("refreshAddOrRemoveNoteShortcutsMenuItems - getCurrentShortcutsSet returned null; aborting", null)
            hideMenuItems()
            return
        }
        if (!allSelectedAvailable()) {
            LOG.warn("refreshAddOrRemoveNoteShortcutsMenuItems - allMultiSelectedNotesExistOnServer returned false; aborting", null)
            hideMenuItems()
            return
        }

        var addShortcut = false
        for (guid in shortcuts) {
            // Stored keys take the form ItemType.NOTE.value + "_" + guid. A bare guid is never
            // matched.
            if (!(ItemType.NOTE.value + "_" + guid in oldShortcuts)) {
                addShortcut = true
                break
            }
        }
        // Add is offered if any selected note is not yet a shortcut. Otherwise filterMenuItem is
        // shown in its place.
        if (addShortcut) {
            addShortcutItem?.isVisible = true
            filterMenuItem?.isVisible = false
        } else {
            addShortcutItem?.isVisible = false
            filterMenuItem?.isVisible = true
        }
    }

    private fun isDefaultListType(type: Int): Boolean {
        return type == 8 || type == 18 || type == 7 || type == 0
    }

    override fun getScreenName(): String {
        return "NoteListFragment"
    }

    override fun isMessageThreadList(): Boolean {
        return true
    }

    override fun onVisibilityChanged(visible: Boolean) {
    }

    protected open fun getLayoutResId(): Int {
        return R.layout.note_list_layout
    }

    override fun onTaskFinished(success: Boolean) {
    }

    override fun getDialogId(): Int {
        return 2100
    }

    override fun getFragmentName(): String {
        return "NoteListFragment"
    }

    override fun onCardDismissed() {}

    /**
     * Only the target ids 14 and 15 count as delete actions.
     */
    protected open fun isDeleteAction(targetId: Int): Boolean {
        return (targetId == 15
                || targetId == 14)
    }

    override fun isCardEnabled(): Boolean {
        return true
    }

    /**
     * Callbacks for a tutorial popup anchored on the icon inside skittle_0. finish() acts only
     * after a touch has been recorded.
     */
    private inner class ReminderCallbacks(private val helpItem: Tutorial.TutorialStep) : PopupController.TargetProvider,
            PopupController.TouchListener {
        private var wasPositive = false
        private var hasTouched = false
        /**
         * Ensures that only one delegate .finish() will trigger
         */
        private var isDone = false

        override fun getTargetView(): View? {
            val activity = mActivity
            if (activity == null) {
                LOG.error("mActivity is null", null)
                return null
            }
            val newMsl = (activity as EvernoteFragmentActivity).findViewById<View>(R.id.skittle_0)
            if (newMsl == null) {
                LOG.error("Click skittle target is null", null)
                return null
            }
            val startIcon = newMsl.findViewById<View>(R.id.msl_icon)
            if (startIcon == null) {
                LOG.error("Click skittle target is null", null)
                return null
            }

            val loc = ViewUtil2.getLocationOnScreen(startIcon)
            // A zero screen coordinate is only logged, and the view is still returned as the
            // target.
            if (loc[0] == 0 || loc[1] == 0) {
                LOG.warn("Click skittle target location is 0", null)
            }
            return startIcon
        }

        /**
         * Repeated calls are ignored after the first. currentPrompt is cleared only if it still
         * refers to this instance, so a newer prompt is left in place.
         */
        override fun finish() {
            if (isDone) {
                LOG.error("Prompt already complete", null)
                return
            }
            isDone = true
            if (currentPrompt === this@ReminderCallbacks) {
                currentPrompt = null
            }
            // With no touch, neither onAccepted nor onDeclined is called. isPromptShowing,
            // helpStateMap and actionMode are also left unchanged.
            if (!hasTouched) {
                return
            }
            isPromptShowing = false
            // Acceptance expands the skittles, and only the SKITTLE_CLICK_PLUS step sends the
            // fab_tap event. Declining makes contentContainer3 visible again if it exists.
            if (wasPositive) {
                skittlesController!!.setExpanded(true)
                if (helpItem.stepId === Tutorial.TutorialStepId.SKITTLE_CLICK_PLUS) {
                    Tracker.trackEventWithExtras("nau", "FLE", "fab_tap", null)
                }
                helpItem.onAccepted()
            } else {
                helpItem.onDeclined()
                val container = contentContainer3
                if (container != null) {
                    AnimatorCompat.visibility(container, 0)
                }
            }
            helpStateMap.remove(helpItem.stepId)
            actionMode = null
        }

        /**
         * Only the last touch counts. Its positive flag decides the outcome in finish().
         */
        override fun onTouch(event: MotionEvent, positive: Boolean) {
            wasPositive = positive
            hasTouched = true
        }
    }

    companion object {
        protected val LOG: Logger = Logger.forClass(NoteListFragment::class.java)

        /**
         * Read once, when the companion object is initialised.
         */
        val DEBUG_ENABLED = AccountUtils.features().isDebugEnabled()
    }
}
