package com.evernote.ui

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import androidx.core.graphics.drawable.DrawableCompat
import com.evernote.Evernote
import com.evernote.android.multishotcamera.util.AnimatorCompat
import com.evernote.asynctask.MultiNoteAsyncTask
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.asynctask.ReminderAsyncTask
import com.evernote.asynctask.RemoveShortcutsAsyncTask
import com.evernote.asynctask.TaskCallback
import com.evernote.client.tracker.Tracker
import com.evernote.clipper.ClipboardChecker
import com.evernote.clipper.RemindClipperCardHelper
import com.evernote.help.Tutorial
import com.evernote.help.TutorialManager
import com.evernote.messages.MessageCard
import com.evernote.messages.MessageManager
import com.evernote.publicinterface.ProviderContract
import com.evernote.ui.helper.AbstractCursorList
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.NoteQueryBuilder
import com.evernote.ui.helper.ReminderDisplayOptions
import com.evernote.ui.helper.ViewOptionsDialogs
import com.evernote.ui.note.SingleNoteFragment
import com.evernote.ui.phone.DrawerNoteListActivity
import com.evernote.ui.search.SearchListCallbacks
import com.evernote.ui.search.SearchResultsListFragment
import com.evernote.ui.skittles.Skittle
import com.evernote.ui.skittles.SkittlesController
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.util.AccountUtils
import com.evernote.util.ReminderUtils
import com.evernote.util.ShortcutUtil
import com.evernote.util.StatusBarUtils
import com.evernote.util.TabletUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.home.view.HomeHeaderSelectBarView
import com.obnevio.main.activity.MainActivity
import commengine.CommEngine
import component.FragmentComponent
import display.ScreenUtils
import locking.DraftLockManager
import logging2.Logger2 as LogHolder
import app.image.NotebookRestrictions
import placement.PlacementType
import sessionstore.SessionHolder
import java.io.IOException
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

open class NoteListFragment : EvernoteFragment(),
        AbstractCursorList.CursorListener,
        SearchListCallbacks,
        ShortcutUtil.ShortcutsListener,
        MessageManager.CardHolder,
        Tutorial.HelpListener,
        ProgressAsyncTask.TaskResultListener,
        ViewOptionsDialogs.OptionsSource,
        FreshmanChecker.FreshmanCallback {

    companion object {
        @JvmField
        protected val LOG: LogHolder = LogHolder.forClass(NoteListFragment::class.java)

        @JvmField
        val DEBUG_ENABLED: Boolean = AccountUtils.features().isDebugEnabled()

        @JvmField
        internal var headerFlag = false
    }

    protected var homeHeaderSelectBar: HomeHeaderSelectBarView? = null

    protected var entityHelperBase: NoteQueryBuilder? = null

    protected var actionContainer: ViewGroup? = null

    protected var frameLayouts: MutableList<FrameLayout>? = null

    protected var clipperHelper: RemindClipperCardHelper? = null

    internal var allowAutoOpen = false

    protected var notebookRestrictions: NotebookRestrictions? = null

    protected var notebookGuid: String? = null

    protected var disableDefaultBizNbPrompt = false

    protected var currentNotebookName: String? = null

    protected var clipboardChecker: ClipboardChecker? = null

    @Volatile
    protected var lastAccountKey: String? = null

    protected var countText: TextView? = null

    protected var skittlesController: SkittlesController? = null

    protected var isBusinessNotebook = false

    protected var isSwiping = false

    protected var noteListAdapter: NoteListCursor? = null

    protected var currentGuid: String? = null

    protected var listView: ListView? = null

    protected var contentLoaded = false

    internal var fragmentComponent: FragmentComponent? = null

    private var titleView: TextView? = null

    protected var listHeaderView: View? = null

    protected var emptyTextView: TextView? = null

    protected var cardContainer: ViewGroup? = null

    protected var clipViewContainer: FrameLayout? = null

    protected var emptyContentContainer: ViewGroup? = null

    protected var actionModeEnabled = false

    protected var isEmpty = false

    protected var actionModeOverlay: View? = null

    protected var isRemindersActionMode = false

    protected var sortHelper: ReminderDisplayOptions? = null

    protected var optionsMenuItem: MenuItem? = null

    protected var topBanner: EvernoteBanner? = null

    private var appContext: Context = Evernote.getAppContext()

    protected var dragPosition = -1

    protected var listAdapter: NoteListAdapter? = null

    protected var isLinked = false

    protected var checkingLinked = false

    protected var isRefreshing = false

    protected var createShortcut = false

    protected var contextMenuEnabled = true

    protected var listPosition = 0

    protected var headerItemCount = 0

    protected var extraHeaderItemCount = 0

    protected var activeTasks = 0

    protected var selectedNotes = HashMap<Int, String>()

    protected var multiSelectReminderMap = HashMap<Int, String>()

    /**
     * Handler for moving work from background threads to the ui thread
     */
    var uiHandler: Handler = NoteListHandler(this, Looper.getMainLooper())

    private var iconTinted = true

    /**
     * A single worker thread, so queued reminder moves run one at a time in the order they were
     * submitted.
     */
    @Volatile
    protected var backgroundExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    open fun checkClipboardForUrl() {
        // Search results, the picker and the drawer list never check the clipboard.
        if (this is SearchResultsListFragment || this is NoteListPickerFragment) {
            return
        } else if (mActivity != null && mActivity is DrawerNoteListActivity) {
            return
        }
        // When the helper says the reminder card may not be shown, any visible card is hidden and
        // the clipboard is not read.
        if (clipperHelper != null && !clipperHelper!!.canShowRemindCard()) {
            clipperHelper!!.hideCard(true)
            LOG.info("RemindClipperChecker shouldCheckClipboard false ", null)
            return
        }
        // Skips the check when the last URL already matches, so the same URL does not bring the
        // card back.
        if (clipperHelper != null && clipperHelper!!.checkLastUrlMatch()) {
            return
        }
        if (clipboardChecker == null) {
            return
        }

        clipboardChecker!!.checkClipboard(object : ClipboardChecker.ClipCheckListener {
            override fun onResult(isHaveCopyUrl: Boolean) {
                LOG.info("RemindClipperChecker onCheckComplete isHaveCopyUrl $isHaveCopyUrl", null)
                if (isHaveCopyUrl && clipperHelper != null) {
                    try {
                        LOG.info("RemindClipperChecker showRemindClipperCard ", null)
                        clipperHelper!!.refreshCurrentUrl()
                        val cardView = clipperHelper!!.getCardView()
                        val emptyContainer = clipViewContainer
                        // An empty list hosts the card in the clip container when one exists.
                        // Otherwise the action container is used.
                        if (isEmpty && emptyContainer != null) {
                            LOG.info("RemindClipperChecker showRemindClipperCard empty view ", null)
                            clipperHelper!!.setContainer(emptyContainer)
                        } else {
                            LOG.info("RemindClipperChecker showRemindClipperCard list view ", null)
                            clipperHelper!!.setContainer(actionContainer)
                        }
                        cardView.showCard(mActivity)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    protected open val cardChildViews: Int
        get() {
            var ret = 0
            // Total children across all card frames. A result of 0 means no frame holds a card,
            // which is the test used by refreshView. This throws if frameLayouts was never set.
            for (frameLayout in frameLayouts!!) {
                ret += frameLayout.childCount
            }
            return ret
        }

    open fun updateReminderBadge(count: Int) {
        homeHeaderSelectBar?.run {
            // Counts above 99 show "···" instead of digits. For example, 150 shows "···" and 42
            // shows "42".
            if (count > 0) {
                (findCachedView(R.id.reminder_entrance_red_dot) as TextView).visibility = View.VISIBLE
                (findCachedView(R.id.reminder_entrance_red_dot) as TextView).text = if (count > 99) "···" else count.toString()
            } else {
                (findCachedView(R.id.reminder_entrance_red_dot) as TextView).visibility = View.GONE
            }
        }
    }

    protected open fun refreshScrollHeader2() {
        try {
            // A result of -1 means no list row maps to the position, so the floating header is
            // hidden and the remembered group is reset.
            val realPosition = toListPosition(listPosition)
            if (realPosition == -1) {
                dragPosition = -1
                setFloatingHeaderVisibility(View.GONE)
            } else {
                val groupPosition = listAdapter!!.getGroupIndex(realPosition)

                // The first group sits under list header rows, so no floating header is drawn for
                // it.
                if (groupPosition == 0 && headerItemCount + extraHeaderItemCount > 0) {
                    dragPosition = 0
                    setFloatingHeaderVisibility(View.GONE)
                    return
                }
                val groupInfo: NoteListCursor.GroupInfo? = listAdapter!!.getGroupInfo(groupPosition)
                if (groupInfo != null && groupInfo.reminderSection && isListModeActive() && sortHelper!!.sort == NoteListCursor.SortOrder.BY_REMINDER_NOTEBOOK) {
                    dragPosition = groupPosition
                    setFloatingHeaderVisibility(View.GONE)
                } else if (dragPosition != groupPosition && groupPosition != -1) {
                    setFloatingHeaderVisibility(View.VISIBLE)

                    val title = groupInfo!!.title
                    // A null title shows as empty text. Titles are upper-cased with the device
                    // locale.
                    countText!!.text = if (title == null) "" else title.uppercase(Locale.getDefault())

                    val header = headerFlag
                    dragPosition = groupPosition
                } else if (groupPosition == -1) {
                    setFloatingHeaderVisibility(View.GONE)
                }
            }
        } catch (exp: Exception) {
            // Any failure while updating the header is logged and swallowed, leaving the header as
            // it was.
            LOG.error("refreshScrollHeader(): ", exp)
        }
    }

    override fun refreshView() {

        if (!isAdded) {
            return
        }

        // While a shortcut is being created, every card frame is hidden and no card is built.
        if (createShortcut) {
            val layouts = frameLayouts
            if (layouts != null) {
                for (frameLayout in layouts) {
                    frameLayout.visibility = View.GONE
                }
            }
            return
        }

        var cardHolderView: ViewGroup? = null
        // Building a card here while the engine is showing or about to show its own card would
        // stack two cards. A ready message only blocks the build when no frame already holds a
        // card.
        if (CommEngine.getInstance().isShowing(PlacementType.CARD)) {
            LOG.debug("refreshCardViews - CommEngine is showing a CARD placement; aborting", null)
            return
        }
        if (CommEngine.getInstance().hasMessageReady(PlacementType.CARD) && cardChildViews == 0) {
            LOG.debug("refreshCardViews - CommEngine says it has a CARD message ready to show; aborting", null)
            return
        }
        val fTut = isInFirstLaunchTutorial()
        // Cards are built outside the first-launch tutorial, or at its skittle-success step.
        if (!fTut || TutorialManager.INSTANCE.currentTutorialStep == Tutorial.TutorialStepId.SKITTLE_SUCCESS) {
            // Create & add our general purpose card holder
            if (isListModeActive()) {
                // Null restrictions on a linked notebook count as not allowed to create shared
                // notebooks.
                val isBizNoShare = isLinked && (notebookRestrictions == null || notebookRestrictions!!.isNoCreateSharedNotebooks)
                if (!isBizNoShare) {
                    // no sharing card for a linked notebook that may not create shared notebooks
                    if (isBusinessNotebook) {
                        cardHolderView = MessageManager.getInstance().buildStandaloneCard(mActivity, account, this, MessageCard.CardType.SHARE_BUSINESS_NOTEBOOK)
                    } else {
                        cardHolderView = MessageManager.getInstance().buildStandaloneCard(mActivity, account, this, MessageCard.CardType.SHARE_NOTEBOOK)
                    }
                }
            }
            // Falls back to the general card holder when no share card was built, including when a
            // share card was not allowed.
            if (cardHolderView == null) {
                cardHolderView = MessageManager.getInstance().buildCardHolderView(mActivity, account, this)
            }
        }

        for (frameLayout in frameLayouts!!) {
            // Each frame is emptied first, so a stale card never stays after a refresh that builds
            // none.
            frameLayout.removeAllViews()
            if (cardHolderView != null) {
                cardHolderView.setBackgroundColor(resources.getColor(R.color.gray_fc))
                frameLayout.addView(cardHolderView)
            }
        }

        if (!frameLayouts!!.isEmpty() && emptyContentContainer != null && cardContainer != null) {
            val _cardHolderView = cardHolderView
            // A card with content replaces both the card container and the empty-list content.
            if (_cardHolderView != null && _cardHolderView.getChildCount() > 0) {
                cardContainer!!.setBackgroundColor(Color.TRANSPARENT)
                cardContainer!!.visibility = View.GONE
                emptyContentContainer!!.visibility = View.GONE
            } else if (isEmpty) {
                cardContainer!!.visibility = View.VISIBLE
                if (mActivity is MainActivity) {
                    emptyContentContainer!!.visibility = View.VISIBLE
                } else if (fTut) {
                    // During the tutorial, the empty content is hidden only when no visibility
                    // animation is running on it, so a running animation is not cut off.
                    if (!AnimatorCompat.isVisibilityAnimationRunning(emptyContentContainer)) {
                        emptyContentContainer!!.visibility = View.GONE
                    }
                } else {
                    emptyContentContainer!!.visibility = View.VISIBLE
                }
            }
        }
        updateSkittlesVisibility(isEmpty, false)
    }

    /**
     * Returns the URI associated with this note list. This method may be
     * changed by subclasses to control how the list finds notes.
     */
    protected open fun getNoteListUri(): Uri {
        return if (isLinked) {
            ProviderContract.LinkedNotes.CONTENT_URI
        } else ProviderContract.NoteDirectUris.CONTENT_URI
    }

    override fun refreshMigrationBanner() {
        val selectionHelper = entityHelperBase
        // Any non-zero scope hides the banner. Otherwise the migration banner takes priority, and
        // the unsynced-notes banner is tried only when it is not shown.
        if (selectionHelper != null && selectionHelper.scope != 0) {
            hideTopBanner()
        } else if (!showMigrationBanner()) {
            if (!showUnsyncedNotesBanner()) {
                hideTopBanner()
            }
        }
    }

    open fun getSelectionHelper(): NoteQueryBuilder? {
        return entityHelperBase
    }

    protected open fun removeReminder(selected: String?, linkedGuid: String?, includeCompleted: Boolean, messageId: Int) {
        try {
            setProgressWhenFocused(true)
            ReminderAsyncTask(Evernote.getAppContext(), account, selected, linkedGuid, object : TaskCallback {
                override fun onPreExecute2() {
                    if (!isAttachedToActivity) {
                        return
                    }
                    setProgressWhenFocused(false)
                    ToastUtils.show(R.string.operation_failed, 1, 0)
                }

                override fun onPostExecute2(e: Exception?, o: Any?) {
                    // Returns early when detached, so no progress or toast is touched after the
                    // screen is gone.
                    if (!isAttachedToActivity) {
                        return
                    }

                    setProgressWhenFocused(false)
                    if (e != null) {
                        ToastUtils.show(R.string.operation_failed, 1, 0)
                        LOG.error("reminder: could not be removed", e)
                    } else {
                        LOG.debug("reminder removed", null)
                        ToastUtils.show(messageId, 1, 0)
                    }
                }
            }).clearReminder(true, true, includeCompleted)
        } catch (e: Exception) {
            // This path is reached when the task fails to start. Progress is reset here, because
            // neither callback will run.
            setProgressWhenFocused(false)
            ToastUtils.show(R.string.operation_failed, 1, 0)
            LOG.error("reminder could not be removed:", e)
        }
    }

    override fun onShortcutsChanged() {
        if (isAttachedToActivity) {
            setProgressWhenFocused(false)
            uiHandler.sendEmptyMessage(7)
        }
    }

    /**
     * Convenience method for remove shortcuts from selected notes.
     */
    protected open fun removeShortcuts() {
        RemoveShortcutsAsyncTask(this, account, getSelectedNoteGuids(), appContext, isLinked, notebookGuid).executeMultiNoteTask()
    }

    /**
     * Returns the guid of the selection helper while the list mode is active, else null
     */
    protected open val currentNotebookGuid: String?
        get() = if (isListModeActive()) {
            // The selection helper must be set whenever list mode is active.
            entityHelperBase!!.guid
        } else null

    /**
     * write the new note index for the reminder in the background
     */
    protected open fun moveNoteInBackground(reminderGuid: String, oldGroup: String?, direction: ReminderAsyncTask.MoveDirection, fromLocationIndex: Long, move2group: String?, move2index: Long) {
        setProgressWhenFocused(true)
        // Counts reminder moves still running. It goes up here on the caller's thread and goes
        // down only in the runnable posted to the main looper below. Progress is cleared only when
        // the count returns to zero. For example, with two moves queued the count is 2, and after
        // the first finishes it is 1, so progress stays visible.
        activeTasks++
        backgroundExecutor.submit(Runnable {
            if (DEBUG_ENABLED) {
                LOG.debug("moving note $reminderGuid from $fromLocationIndex to $move2index", null)
            }
            try {
                // the note stays locked while its reminder is moved
                DraftLockManager.getInstance().lock(reminderGuid)
                ReminderAsyncTask.moveReminder(Evernote.getAppContext(), account, reminderGuid, oldGroup, direction, false, false,
                        fromLocationIndex, move2group, move2index)
                ReminderUtils.sendReminderViewOrderChanged(Evernote.getAppContext())
            } finally {
                try {
                    DraftLockManager.getInstance().unlock(reminderGuid)
                } catch (e: IOException) {
                    LOG.error("note $reminderGuid should have been locked, but actually wasn't...", e)
                }
            }
            uiHandler.post(object : Runnable {
                override fun run() {
                    --activeTasks
                    if (activeTasks == 0 && isAttachedToActivity) {
                        setProgressWhenFocused(false)
                    }
                }
            })
        })
    }

    override fun onTaskFinished(o: Any?, cancelled: Boolean) {
        // Only multi-note task summaries are handled here. Other results are ignored.
        if (o !is MultiNoteAsyncTask.TaskSummary) {
            return
        }

        if (!isAttachedToActivity || mActivity == null) {
            LOG.warn("onResult(), not attached to activity", null)
            // Even when detached, multi-select is ended and the list model is rebound, so the
            // selection does not stay stuck. No snackbar is shown in this case.
            endMultiSelect(true)
            listAdapter?.let {
                it.setModel(noteListAdapter)
                getNoteCount()
            }
            return
        }

        if (cancelled) {
            endMultiSelect(true)
        } else {
            when (o.mode) {
                MultiNoteAsyncTask.TaskMode.DELETE, MultiNoteAsyncTask.TaskMode.RESTORE, MultiNoteAsyncTask.TaskMode.DUPLICATE, MultiNoteAsyncTask.TaskMode.EXPUNGE, MultiNoteAsyncTask.TaskMode.COPY_NOTE_LINKS, MultiNoteAsyncTask.TaskMode.CREATE_SHORTCUTS, MultiNoteAsyncTask.TaskMode.REMOVE_SHORTCUTS -> {
                    showSnackbar(o)

                    LOG.debug("${o.mode} - " + "result.successes = ${o.succeededItems}; " + "result.attempts = ${o.count}", null)
                    if (o.mode == MultiNoteAsyncTask.TaskMode.DUPLICATE) {
                        // One event is sent per attempted item, not per success. A count of 3
                        // sends 3 events even if fewer copies succeeded.
                        for (i in 0 until o.count) {
                            Tracker.trackEvent("SPACE", "copy_note", "copy_note_success", null)
                        }
                    }
                    endMultiSelect(true)
                    listAdapter?.let {
                        it.setModel(noteListAdapter)
                        getNoteCount()
                    }
                }

                MultiNoteAsyncTask.TaskMode.MOVE -> {
                    showSnackbar(o)
                    endMultiSelect(true)
                    listAdapter?.let {
                        it.setModel(noteListAdapter)
                        getNoteCount()
                    }
                }

                MultiNoteAsyncTask.TaskMode.UNDO_MOVE -> {
                    // Undo-move only rebinds the list. It shows no snackbar and does not end
                    // multi-select.
                    listAdapter?.let {
                        it.setModel(noteListAdapter)
                        getNoteCount()
                    }
                }

                MultiNoteAsyncTask.TaskMode.CREATE_HOME_SHORTCUTS -> {
                    LOG.debug("${o.mode} - " + "result.successes = ${o.succeededItems}; " + "result.attempts = ${o.count}", null)
                    endMultiSelect(true)
                }

                else -> {
                }
            }
            // On a landscape tablet, the open note pane is told which notes were expunged.
            if (o.mode == MultiNoteAsyncTask.TaskMode.EXPUNGE && ScreenUtils.isLandscape(mActivity) && TabletUtils.isTablet()) {
                mActivity.getMainFragment().let {
                    if (it is SingleNoteFragment) {
                        it.onNotesExpunged(o.succeededItems, false)
                    }
                }
            }
            // Runs after every result that was not cancelled, including modes with no case above.
            refreshForAccountChange()
        }
    }

    /**
     * returns a list of all currently selected note guids
     */
    protected open fun getSelectedNoteGuids(): MutableList<String> {
        // Returns a new list, so callers cannot change the selection. Its order follows map
        // iteration, not the order of selection.
        return ArrayList(selectedNotes.values)
    }

    protected open fun onNoteCountChanged(count: Int, tutCount: Int, newCount: Int) {
        try {
            val searchMenuItem = toolbar.menu.findItem(R.id.search)

            if (searchMenuItem != null && getHostActivity() is MainActivity) {
                if (count > 0) {
                    iconTinted = false
                    if (!searchMenuItem.isVisible()) {
                        searchMenuItem.setVisible(true)
                    }
                } else {
                    if (searchMenuItem.isVisible()) {
                        iconTinted = true
                        searchMenuItem.setVisible(false)
                        iconTinted = true
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // listPosition still holds the previous count here. The status bar is refreshed only when
        // the list switches between empty and non-empty. For example, 0 to 5 refreshes, 5 to 0
        // refreshes, and 5 to 7 does not.
        if (listPosition == 0 && count > listPosition) {
            StatusBarUtils.refreshMenu(mActivity, this)
        } else if (listPosition != 0 && count == 0) {
            StatusBarUtils.refreshMenu(mActivity, this)
        }

        // Skips work when the count is unchanged and a header group is already tracked.
        if (listPosition == count && dragPosition != -1) {
            return
        }

        if (!contentLoaded) {
            return
        }

        // A missing or closed cursor resets both positions to -1, so the next valid count redraws
        // the header.
        if (noteListAdapter == null || noteListAdapter!!.isClosed) {
            dragPosition = -1
            listPosition = -1
            return
        }
        listPosition = count
        refreshScrollHeader2()
    }

    override fun setPendingIntent(intent: Intent): Boolean {
        pendingIntent = intent
        mHandler.post(EvernoteFragment.MigrationCheckRunnable(this))

        titleView?.let { view ->
            if (mActivity is MainActivity) {
                val drawable: Drawable
                // An empty session token selects the note-list icon. Otherwise the notebook-list
                // icon is used. setCompoundDrawables draws using each drawable's bounds, so bounds
                // are set first.
                if (TextUtils.isEmpty(SessionHolder.getSessionToken())) {
                    drawable = appContext.resources.getDrawable(R.drawable.ic_note_list)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                } else {
                    drawable = appContext.resources.getDrawable(R.drawable.ic_notebook_list)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                }
                val arrow: Drawable = appContext.resources.getDrawable(R.drawable.toolbar_num_arrow)
                arrow.setBounds(0, 0, arrow.minimumWidth, arrow.minimumHeight)
                // mutate() keeps the tint from spreading to other users of the same resource
                // drawable.
                DrawableCompat.setTintList(drawable.mutate(), ColorStateList.valueOf(
                        resources.getColor(R.color.yxcommon_day_ff000000)))
                titleView!!.setCompoundDrawables(drawable, null, arrow, null)
            } else {
                view.setCompoundDrawables(null, null, null, null)
            }
        }

        disableDefaultBizNbPrompt = false
        // This compares the stored auto-open flag with the account's current value. A difference
        // triggers a full scheduled refresh instead of the lighter account refresh.
        val accountChanged = allowAutoOpen != account.isAutoOpenEnabled()

        return if (applyIntent(intent)) {
            if (listView != null) {
                if (listAdapter != null) {
                    uiHandler.sendEmptyMessage(6)
                }
                if (accountChanged) {
                    scheduleRefresh(0, 0L, true)
                } else {
                    refreshForAccountChange()
                }
            }
            true
        } else {
            val selectionHelper = entityHelperBase
            // When the intent is not applied, the business prompt is considered only for scope 7
            // with no remembered account key.
            if (selectionHelper != null && selectionHelper.scope == 7 && TextUtils.isEmpty(lastAccountKey)) {
                maybeShowBusinessPrompt(false)
            }
            false
        }
    }

    /**
     * Toggle the selection status of the note at the given position.
     */
    protected open fun toggleNoteSelection(listIndex: Int, position: Int) {
        val selectionHelper = entityHelperBase
        // Scopes that disable selection ignore taps entirely.
        if (selectionHelper != null && isSelectionDisabled(selectionHelper.scope)) {
            return
        }
        // Selection is keyed by list position and toggled: a present position is removed, and an
        // absent one is added with the string in column 0 of that row.
        if (multiSelectReminderMap.containsKey(position)) {
            multiSelectReminderMap.remove(position)
        } else {
            multiSelectReminderMap.put(position, noteListAdapter!!.getStringAt(position, 0))
        }

        // Removing the last selection closes action mode. Otherwise the title shows the selected
        // count.
        if (multiSelectReminderMap.isEmpty()) {
            mActivity.dismissActionMode()
        } else {
            (mActivity as EvernoteFragmentActivity).setActionModeTitle(mActivity.getString(R.string.selected_n,
                    multiSelectReminderMap.size))
        }

        //update the listAdapter to reflect the changes
        listAdapter!!.setSelection(multiSelectReminderMap.values)
        getNoteCount()
    }

    /**
     * Open a new note screen
     */
    override fun openNewNote() {
        this.handleNewNoteClick2(mActivity, null, false, Skittle.TEXT)
    }

    @VisibleForTesting
    open fun getNoteCount(): Int {
        // Returns 0 when no cursor is bound.
        return if (noteListAdapter != null) noteListAdapter!!.count else 0
    }

    @Synchronized
    protected open fun setActionModeStyle(enabled: Boolean, inReminderMode: Boolean) {
        LOG.debug("setActionModeStyle - mActionModeEnabled = $actionModeEnabled; enabled = $enabled; remindersActionMode = $inReminderMode", null)

        // Repeated enable or disable calls are ignored, so the overlay and state only change on a
        // real transition.
        if (!actionModeEnabled && !enabled) {
            LOG.warn("setActionModeStyle - action mode is not enabled and we're trying to not enable it again", null)
            return
        } else if (actionModeEnabled && enabled) {
            LOG.warn("setActionModeStyle - action mode is already enabled and we're trying to enable it again", null)
            return
        }
        // The mode flags are updated even when there is no overlay view.
        isRemindersActionMode = inReminderMode

        actionModeOverlay?.run {
            if (enabled) {
                visibility = View.VISIBLE
                updateActionModeOverlayPosition(true)
            } else {
                visibility = View.GONE
                setAdapterEnabled(false)
            }
        }

        actionModeEnabled = enabled
    }

}
