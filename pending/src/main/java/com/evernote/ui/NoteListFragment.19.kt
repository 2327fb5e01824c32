package com.evernote.ui

import actionmode.ActionModeHelper
import app.brivezo.BriveZoCard
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.annotation.Keep
import androidx.annotation.MainThread
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.LogUtil
import com.evernote.android.plurals.PluralFormatter
import com.evernote.asynctask.CreateHomeShortcutsAsyncTask
import com.evernote.asynctask.MoveNotesAsyncTask
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.client.Account2
import com.evernote.client.gtm.tests.GtmTestSet
import com.evernote.client.tracker.Tracker
import com.evernote.engine.comm.CommEngineEmbeddedView
import com.evernote.help.Tutorial
import com.evernote.messages.MessageManager
import com.evernote.ui.avatar.AvatarEntry
import com.evernote.ui.helper.AbstractCursorList.CursorListener
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.NoteListAdapterSnippet
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.NoteListCursor.SortOrder
import com.evernote.ui.helper.NoteQueryBuilder
import com.evernote.ui.helper.ReminderDisplayOptions
import com.evernote.ui.helper.ViewOptionsDialogs
import com.evernote.ui.phone.DrawerNoteListActivity
import com.evernote.ui.search.SearchListCallbacks
import com.evernote.ui.search.SearchResultsListFragment
import com.evernote.util.AccountUtils
import com.evernote.util.FeatureGate
import com.evernote.util.NoteListDragController
import com.evernote.util.ShortcutUtil
import com.mobeta.android.dslv.DragSortListView
import com.obnevio.ai.AiFeatureGate
import com.obnevio.common.views.NoteListFooterView
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.main.activity.MainActivity
import com.obnevio.main.bean.MainRxBean
import com.obnevio.rxbus.RxBusSubscribe
import app.config2.ConfigManager
import lifecycle.LifecycleBinder
import logging2.Logger2 as Logger
import mainthread.MainThreadSchedulers
import recall.banner.RecallBannerHelper
import app.image.NotebookRestrictions
import schedulers.WorkerSchedulers
import java.util.concurrent.ConcurrentHashMap

open class NoteListFragment : EvernoteFragment(), CursorListener, ShortcutUtil.ShortcutsListener, MessageManager.CardHolder, Tutorial.HelpListener, SearchListCallbacks, ViewOptionsDialogs.OptionsSource, ProgressAsyncTask.TaskResultListener, FreshmanChecker.FreshmanCallback {
    companion object {
        @JvmField
        val DEBUG_ENABLED = AccountUtils.features().isInternalBuild

        @JvmField
        val LOG: Logger = Logger.forClass(NoteListFragment::class.java)
    }

    lateinit var plurals : PluralFormatter
    lateinit var gtmTest : GtmTestSet

    private var bottomSpacerLayout: FrameLayout? = null

    protected var sortOrder : SortOrder = SortOrder.load("NoteListFragment", SortOrder.BY_DATE_UPDATED_91)
    protected var selectedPosition: Int = 0
    protected var selectedNotes : HashMap<Int, String>? = HashMap()
    protected var multiSelectReminderMap: HashMap<Int, String> = HashMap()
    protected var selectedGuid: String? = null
    protected var showSelection = false
    protected var listPosition = 0
    @JvmField
    protected var listAdapter : ExpandableAdapter? = null
    @JvmField
    protected var hasFooter = false
    @JvmField
    protected var noteListAdapter : NoteListCursor? = null
    private var footerView: NoteListFooterView? = null
    protected var entityHelperBase: NoteQueryBuilder? = null
    @JvmField
    protected var listView: ListView? = null
    protected var emptyTextView: TextView? = null
    protected var emptyView: View? = null
    protected var headerView: View? = null
    @JvmField
    protected var clipViewContainer: FrameLayout? = null
    @JvmField
    protected var embeddedView: CommEngineEmbeddedView? = null
    protected var actionModeOverlay: View? = null
    @JvmField
    protected var actionMode: ActionModeHelper? = null
    protected var menuItem: MenuItem? = null
    @JvmField
    protected var aiHelper: BriveZoCard? = null
    @JvmField
    protected var actionModeEnabled = false
    protected var contentLoaded: Boolean = false
    protected var isLoading: Boolean = false
    protected var isRefreshing: Boolean = false
    protected var isRemindersActionMode = false
    /**
     * -1 means no drag in progress. It is reset whenever the drag controller is rebuilt.
     */
    protected var dragPosition = -1
    private var refreshReceiver: BroadcastReceiver? = null
    @JvmField
    protected var needsRefresh = true
    private var appContext: Context = Evernote.getAppContext()
    @JvmField
    protected var avatarCache: MutableMap<String, HashMap<Int, AvatarEntry>> = ConcurrentHashMap()
    protected var savedPosition : Int = 0
    protected var hasLinkedContent: Boolean = false
    @JvmField
    protected var notebookRestrictions: NotebookRestrictions? = null
    @JvmField
    protected var sortHelper : ReminderDisplayOptions? = null
    @JvmField
    protected var touchListener: NoteListDragController? = null
    protected var noteIndexResolver: IndexResolver? = null
    @JvmField
    protected var isLinked = false
    protected var notebookGuid2: String? = null
    @JvmField
    protected var viewOptions = 0

    @JvmField
    protected var selectionHelper: ViewOptionsDialogs.ViewOptionAdapter? = null
    /**
     * Bound to the main looper, so posted work and messages run on the UI thread.
     */
    @JvmField
    var uiHandler: Handler = NoteListHandler(this, Looper.getMainLooper())

    interface IndexResolver {
        // Returns the new index of the note with the given guid, given its old position.
        fun findIndex(cursor: NoteListCursor?, position: Int, guid: String?): Int
    }

    @RxBusSubscribe
    @Keep
    fun switchAccount(mainRxBean: MainRxBean) {
        when (mainRxBean.getCode()) {
            // Only code 2 is handled. It needs listView to be created already.
            2 -> mActivity.let {
                if (it is MainActivity) {
                    it.refreshHomeFragment()
                    listView!!.setSelection(0)
                }
            }
        }
    }

    override fun onRefreshFinished() {
        if (isListModeActive) {
            mSwipeRefreshLayout?.let {
                val headerHeight = headerView!!.height
                // Places the refresh spinner below the header. For example, a header of 200 px
                // with a refreshHeaderHeight of 100 gives an end target of 250.
                val progressOffset = headerHeight + (refreshHeaderHeight / 2)
                it.setProgressViewEndTarget(true, progressOffset)
            }
        }
    }

    protected open fun setSortMode(sortMode: SortOrder) {
        // Picking the current order again is a no-op: nothing is tracked, saved or reloaded.
        if (sortOrder != sortMode) {
            Tracker.trackEvent("note_list", "note_list_sort", sortMode.getAnalyaticsLabel(), 0L)
            changeSortCriteria(sortMode)
            sortOrder = sortMode
            // Saved under the same key it is loaded from in the field initializer.
            SortOrder.save("NoteListFragment", sortMode)
            uiHandler.sendEmptyMessage(2)
        }
    }

    protected open fun moveNotesToAccount(fromAccount: Account2, toAccount: Account2, selectedNotes: HashMap<Int, String>?, removePhoneOrigin: Boolean, oldParentGuid: String?, oldParentType: String?, removeEvernoteOrigin: Boolean, newParentGuid: String?) {
        // The selected guids are copied into a new list, so later changes to the selection map do
        // not reach the task. A null map throws.
        MoveNotesAsyncTask(this, fromAccount, toAccount, ArrayList(selectedNotes!!.values), removePhoneOrigin, oldParentGuid, oldParentType, removeEvernoteOrigin, newParentGuid).executeMultiNoteTask()
    }

    protected open fun updateNoteList() {
        try {
            if (selectedNotes!!.size > 0) {
                // Iterate over a copy because updateNoteAtPosition removes and re-keys entries in
                // selectedNotes. Keys dropped from the live map by an earlier step are skipped,
                // not revisited.
                for ((key, value) in HashMap(selectedNotes!!)) {
                    if (!selectedNotes!!.containsKey(key)) {
                        LOG.warn("updateNoteList - skipping because updated contains position = $key", null)
                    } else {
                        updateNoteAtPosition(noteListAdapter, key, value)
                    }
                }
            } else if (multiSelectReminderMap.size > 0) {
                for ((key, value) in HashMap(multiSelectReminderMap)) {
                    if (!multiSelectReminderMap.containsKey(key)) {
                        LOG.warn("updateNoteList - skipping because updated contains position = $key", null)
                    } else {
                        updateNoteAtPosition(noteListAdapter, key, value)
                    }
                }
            } else {
                updateNoteAtPosition(noteListAdapter, selectedPosition, selectedGuid)
            }
        } catch (e: Exception) {
            LOG.error("updateNoteList - exception thrown updating while in multiselect mode: ", e)
            endMultiSelect(true)
        }
    }

    protected open fun updateNoteAtPosition(entityHelper: NoteListCursor?, position: Int, previousGuid: String?) {
        // Reminder action mode counts as single selection here.
        val multiSelect = isActionModeActive && !isRemindersActionMode
        noteIndexResolver?.let {
            // The lookup thread runs only when a resolver is set, and it runs in addition to the
            // inline search below.
            NoteListLookupThread(this, it, entityHelper, position, previousGuid, multiSelect).start()
        }

        if (showSelection || selectedNotes!!.size > 0) {
            if (previousGuid != null) {
                // The list is empty, so the selection is cleared on the UI thread. Returning here
                // also skips the offline-notebook upsell check.
                if (noteListAdapter!!.count < 1) {
                    uiHandler.post(object : Runnable {
                        override fun run() {
                            LOG.debug("noteListUpdated - mEntityHelper.getCount() is 0; calling finishActivity()", null)
                            selectedPosition = -1
                            selectedGuid = null
                            selectedNotes!!.clear()
                        }
                    })
                    return
                } else {
                    val count = noteListAdapter!!.count
                    var newPosition = -1
                    if (1 <= count) {
                        // search outward from the old position for the note's new index
                        var fpos = if (position >= 0) Math.min(position, count - 1) else 0
                        var l = 0
                        while (true) {
                            // Probe outward: fpos, then fpos-1 and fpos+1, then fpos-2 and fpos+2,
                            // and so on. At equal distance the lower index wins. Reads are guarded
                            // separately below, so the loose upper bound never reads past count-1.
                            if (fpos - l >= 0 || fpos + l <= count) {
                                if (fpos - l >= 0) {
                                    if (previousGuid == noteListAdapter?.getGuidAt(fpos - l)) {
                                        newPosition = fpos - l
                                        break
                                    }
                                }
                                // At distance 0 both sides are the same row, so the upper side is
                                // checked only from distance 1.
                                if (l > 0) {
                                    if (fpos + l < count) {
                                        if (previousGuid == noteListAdapter?.getGuidAt(fpos + l)) {
                                            newPosition = fpos + l
                                            break
                                        }
                                    }
                                }
                                ++l
                                continue
                            }
                            break
                        }
                    }
                    // The guid is no longer in the list. Multi-select just drops that key. Single
                    // selection clamps to the last row, clears the selection and posts a view
                    // refresh for the old row.
                    if (newPosition < 0) {
                        if (multiSelect) {
                            selectedNotes!!.remove(position)
                            updateActionModeTitle()
                        } else {
                            if (selectedPosition >= noteListAdapter!!.count) {
                                selectedPosition = noteListAdapter!!.count - 1
                            }
                            val currentPosition = selectedPosition
                            selectedPosition = -1
                            selectedGuid = null
                            uiHandler.post(object : Runnable {
                                override fun run() {
                                    onItemViewChanged(currentPosition, null)
                                    scrollToSelectedPosition()
                                }
                            })
                        }
                    } else if (newPosition != position) {
                        if (multiSelect) {
                            selectedNotes!!.remove(position)
                            selectedNotes!![newPosition] = previousGuid
                            updateActionModeTitle()
                        } else {
                            selectNote(newPosition, previousGuid)
                            scrollToSelectedPosition()
                        }
                    }
                }
            }
        }
        val nbGuid = currentNotebookGuid
        if (nbGuid != null && AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.OFFLINE_NOTEBOOK, account)) {
            val upsellShown = AppPrefs.offlineNbUpsellOnNbOpenShown
            // The upsell appears at most once. The flag is written right after the dialog is
            // requested, and only for the notebook stored in nbGuidForOfflineNbUpsell.
            if (!upsellShown.read() && nbGuid == AppPrefs.nbGuidForOfflineNbUpsell.read() && !hasLinkedContent && !DisplayUtils.shouldSuppressDialog(mActivity)) {
                betterShowDialog(2132)
                upsellShown.write(true)
            }
        }
    }

    protected open fun refreshNoteCount() {
        // Without a footer the count is not needed, so savedPosition is reset to 0.
        if (!this.hasFooter) {
            this.savedPosition = 0
            loadWorkspaceForNotebook()
        } else {
            val noteStoreProvider = account.noteStoreProvider
            val notebookKey = createNotebookParams().notebookGuid
            val flag = isLinked
            // The count runs in the background, and its result is handled on the main thread while
            // the activity is alive. The workspace loads whether or not the count succeeds.
            noteStoreProvider.countNotes(notebookKey, flag).subscribeOn(WorkerSchedulers.background()).observeOn(MainThreadSchedulers.main()).compose(LifecycleBinder.bind(mActivity)).subscribe { count, throwable ->
                if (throwable == null) {
                    savedPosition = count
                } else {
                    LOG.error(throwable, null)
                }
                loadWorkspaceForNotebook()
            }
        }
    }

    @MainThread
    protected open fun createAdapter2(mediaCursor: NoteListCursor?, justSet: Boolean) {
        androidx.constraintlayout.core.motion.key.a_2.e("createAdapter()::justSet=", justSet, LOG, null)
        setProgressWhenFocused(false)
        if (mediaCursor == null) {
            LOG.info("createAdapter()::mediaCursor == null", null)
            return
        }

        val haveAdapter = listAdapter != null
        // Build a new adapter on first use or after an account switch. Otherwise keep it and swap
        // only the model.
        if (!haveAdapter || account != listAdapter!!.account) {
            val headerAdapter = NoteListAdapterSnippet(mActivity, account, this, avatarCache, uiHandler, mediaCursor, isLinked)
            headerAdapter.setCallbacks(mainActivityCallback)
            listAdapter = ExpandableAdapter(mediaCursor, headerAdapter)
            listView!!.setAdapter(listAdapter)
            LOG.debug("createAdapter()::setAdapter called first time or account switch case", null)

            // An explicit scroll extra in the intent takes precedence over the saved selection. A
            // selection at 0 needs no scroll.
            if (mActivity.intent.hasExtra("SCROLL_POSITION")) {
                this.restoreScrollPosition(mActivity.intent)
            } else if (this.selectedPosition > 0) {
                val newPos = listAdapter!!.getChildPosition(selectedPosition)

                // A negative result means the note has no row in the list, so scrolling is
                // skipped.
                if (newPos >= 0) {
                    listView!!.setSelectionFromTop(newPos, 0)
                }
            }

        } else {
            // Not the first time through so just swap out the Entity helper
            if (listView!!.adapter == null) {
                LOG.debug("createAdapter()::setAdapter called since no adapter was set before", null)
                listView!!.adapter = listAdapter
            }
            // Skip the model swap only when it was just set and the group count still matches
            // viewOptions.
            if (!justSet || listAdapter!!.groupCount != this.viewOptions) {
                LOG.debug("createAdapter()::notifyDataSetChanged called", null)
                listAdapter!!.setModel(mediaCursor)
                getNoteCount()
            }
        }
        // While the SSO button is shown, the list is hidden and footer setup, drag setup and
        // selection restore are all skipped.
        if (updateSsoButtonVisibility()) {
            listView!!.setVisibility(View.GONE)
            refreshView()
            return
        } else {
            listView!!.setVisibility(View.VISIBLE)

            // Add footer just once.
            if (footerView == null) {
                // The footer is created once per fragment and reused on later loads.
                footerView = NoteListFooterView(context)
                if (listView!!.footerViewsCount > 0) {
                    try {
                        listView!!.removeFooterView(footerView)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
                listView!!.addFooterView(footerView)
            }
            if (listView is DragSortListView) {
                touchListener = NoteListDragController(this, listView as DragSortListView?, listAdapter)
                val dragSortListView = listView as DragSortListView
                dragSortListView.setFloatViewManager(touchListener)
                dragSortListView.setOnTouchListener(touchListener)
                dragSortListView.setDropListener(dropListener)
                // Drag and drop is disabled when reminders are shown in date sections.
                val shouldDrag = sortHelper!!.getSort() != SortOrder.BY_REMINDER_DATE_SECTIONS
                if (NoteListFragment.Companion.DEBUG_ENABLED) {
                    LogUtil.appendAndLog(StringBuilder("should enable drag drop: "), if (shouldDrag) "t" else "f", LOG, null)
                }
                dragSortListView.setDragEnabled(shouldDrag)
                dragPosition = -1
                // Only on the reuse path. The adapter instance stays the same, so fast scroll is
                // switched off and on again for the new data.
                if (haveAdapter) {
                    listView!!.setFastScrollEnabled(false)
                    listView!!.setFastScrollEnabled(true)
                }
            } else {
                LOG.error("mListView needs to be an instanceof DragSortListView for use with reminders", null)
            }
            val count = mediaCursor.visibleCount
            LOG.info("createAdapter()::count=$count mPosition=$listPosition", null)
            val uploadNum = mediaCursor.countUnlinkedItems()

            if (selectedPosition >= 0) {
                selectNote(selectedPosition, selectedGuid)
            }
            // Emptiness is decided by countUnlinkedItems, not by visibleCount.
            if (uploadNum <= 0) {
                updateEmptyVisibility(true)
            } else {
                updateEmptyVisibility(false)
                this.contentLoaded = true
                if (listPosition > 0) {
                    LOG.info("createAdapter()::set mPosition=$listPosition", null)
                    this.refreshScrollHeader2()
                }
            }
            refreshView()
            checkClipboardForUrl()

            // The AI tip card shows only in the main note list, not in search results, the picker
            // or the drawer activity.
            if (this !is SearchResultsListFragment && this !is NoteListPickerFragment && !(mActivity != null && mActivity is DrawerNoteListActivity)) {
                if (!AppPrefs.huaweiChannelRemindShow.read() && !ConfigManager.getInstance().isUnderChannelReview() && AiFeatureGate.isHuaweiChannel() && !AiFeatureGate.isHuaweiChannelAiEnabled()) {
                    aiHelper!!.show()
                }
            }
            showUnpaidOrderDialog(false)
            updateToolbarWithMenu(true)
            // Restores a multi-select or reminder selection that survived the reload. Any failure
            // ends multi-select rather than leaving a partial action mode.
            if (selectedNotes != null && selectedNotes!!.size > 0 || multiSelectReminderMap.size > 0) {
                try {
                    if (selectedNotes != null && selectedNotes!!.size > 0) {
                        startMultiSelectNoteActionMode(isLockedStateMatching, false)
                    } else {
                        // showReminderActionMode may rebuild multiSelectReminderMap, so the saved
                        // reminders are copied first and restored after it.
                        val reminders = HashMap(multiSelectReminderMap)
                        showReminderActionMode()
                        multiSelectReminderMap = reminders
                    }
                    updateActionModeTitle()
                    listAdapter!!.notifyDataSetChanged()
                    getNoteCount()
                } catch (e: Exception) {
                    LOG.error("createAdapter - exception thrown restoring multiselect state: ", e)
                    endMultiSelect(true)
                }
            }
        }
    }

    open fun refreshViews() {
        this.clearCaches()
        this.checkClipboardForUrl()
        this.showUnpaidOrderDialog(false)
        bottomSpacerLayout?.let { placeHolder ->
            RecallBannerHelper.showRecallBannerIfNeeded(mActivity, placeHolder)
        }
    }
    open protected fun onGuidUpdated2(guid: String?, newGuid: String?) {
        val intent: Intent? = this.pendingIntent
        // Acts only when the pending intent filters with FILTER_BY 2 and both guids are known.
        if (intent != null && this.entityHelperBase != null && guid != null && newGuid != null && 2 == intent.getIntExtra("FILTER_BY", -1)) {
            val origNotebookGuid: String? = this.pendingIntent!!.getStringExtra("KEY")
            val origLinkedNbGuid: String? = this.pendingIntent!!.getStringExtra("LINKED_NB")

            LOG.info(String.format("onGuidUpdated(): Original(from intent):%s  Old= %s New=%s \nFiltered=%s " + "mNotebookGuid=%s", origNotebookGuid, guid, newGuid, this.entityHelperBase!!.getGuid(), "" + this.notebookGuid2), null)

            if (origNotebookGuid != null && (origNotebookGuid == guid) && (newGuid != this.entityHelperBase!!.getGuid())) {
                var linkedNbGuid: String? = origLinkedNbGuid
                // When the linked notebook guid equaled the original guid, it follows the update
                // too, so both stay in step.
                if (origNotebookGuid == origLinkedNbGuid) {
                    linkedNbGuid = newGuid
                }
                this.entityHelperBase!!.setScope(2, newGuid, linkedNbGuid)
                if (listAdapter != null && mActivity != null) {
                    (mActivity as EvernoteFragmentActivity).runOnUiThread(object : Runnable {
                        override fun run() {
                            if (!isAttachedToActivity()) {
                                return
                            }
                            listAdapter!!.setModel(null)
                            getNoteCount()
                            setFloatingHeaderVisibility(View.GONE)
                        }
                    })
                }
                // Forces a full reload with the new scope.
                this.needsRefresh = true
                this.refreshForAccountChange()
            }
        }
    }
    protected open fun createHomeShortcuts() {
        CreateHomeShortcutsAsyncTask(this, this.account, this.selectedNoteGuids, appContext, this.isLinked).executeMultiNoteTask()
    }
    protected open fun onAdapterItemClick(view: View?, position: Int, id: Long) {
        LOG.debug("onAdapterItemClick - position = $position; id = $id", null)
        handleNoteClick2(listAdapter!!.getChildIdAt(position), view, false)
    }

    protected open fun getNoteListHelper(isUploadQuery: Boolean): NoteListCursor? {
        return createEntityHelper(isUploadQuery, false)
    }
}
