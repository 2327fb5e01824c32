package com.evernote.ui

import actionmode.ActionModeController
import app.ai.PopupAnchor
import app.brivezo.BriveZoCard
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.AbsListView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.evernote.Evernote
import com.evernote.LogUtil
import com.evernote.android.experiment.firebase.FirebaseExperimentCoordinator
import com.evernote.android.plurals.PluralFormatter
import com.evernote.asynctask.ProgressAsyncTask.TaskResultListener
import com.evernote.asynctask.ReminderAsyncTask
import com.evernote.client.SyncService
import com.evernote.client.gtm.tests.GtmTestSet
import com.evernote.client.gtm.tests.GtmTestStore
import com.evernote.client.gtm.tests.OfflineNotebooksTest
import com.evernote.clipper.ClipAuthHelper
import com.evernote.clipper.ClipboardChecker
import com.evernote.clipper.RemindClipperCardHelper
import com.evernote.engine.comm.CommEngineEmbeddedView
import com.evernote.engine.oem.JalriDex
import com.evernote.help.ThrottledTaskQueue
import com.evernote.help.Tutorial
import com.evernote.help.Tutorial.HelpListener
import com.evernote.messages.MessageManager.CardHolder
import com.evernote.messages.SmallMessageCard
import com.evernote.messaging.MessageNotificationBadge
import com.evernote.payment.unpaid.RemindUnpaidCardHelper
import com.evernote.ui.avatar.AvatarEntry
import com.evernote.ui.helper.AbstractCursorList.CursorListener
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.NoteQueryBuilder
import com.evernote.ui.helper.ReminderDisplayOptions
import com.evernote.ui.helper.ViewOptionsDialogs
import com.evernote.ui.helper.ViewOptionsDialogs.OptionsSource
import com.evernote.ui.notebook.NotebookSubmitHelper
import com.evernote.ui.search.SearchListCallbacks
import com.evernote.ui.skittles.Skittle
import com.evernote.ui.skittles.SkittleHelper
import com.evernote.ui.skittles.SkittleTutorialPrompt
import com.evernote.ui.skittles.SkittlesController
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.ui.widget.SwitchCompatFix
import com.evernote.util.Global
import com.evernote.util.NoteListDragController
import com.evernote.util.ShortcutUtil.ShortcutsListener
import com.evernote.util.TabletUtils
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.mobeta.android.dslv.DragSortListView
import com.obnevio.R
import com.obnevio.common.views.NoteListFooterView
import com.obnevio.discoveryinxiang.util.FreshmanChecker.FreshmanCallback
import com.obnevio.ralverix.RalveRixCardManager
import com.obnevio.home.view.HomeHeaderSelectBarView
import com.obnevio.main.activity.MainActivity
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import logging2.Logger2
import app.image.LockState
import app.image.NotebookRestrictions
import app.image.ServiceLevel
import app.types.NotificationLevel
import sessionstore.SessionHolder
import app.sync.SyncUtils

/**
 * Displays a list of the notes in the user's account or a set of notes.
 */
open class NoteListFragment : EvernoteFragment(), CursorListener, ShortcutsListener, CardHolder,
        HelpListener, SearchListCallbacks, OptionsSource, TaskResultListener, FreshmanCallback {

    public interface IndexResolver {
        fun resolvePosition(cursor: NoteListCursor?, pos: Int, key: String?): Int
    }

    private fun showEmptyState() {
        if (OfflineNotebooksTest.isShowOnEmptyState()) {
            showEmptyView(mActivity.resources.getDrawable(R.drawable.emptystate_offlinenotebook), R.string.make_this_notebook_offline, mActivity.getString(R.string.upgrade))
            val et = emptyTextView
            if (et != null && emptyActionText != null) {
                android.support.v4.media.d_2.i(mActivity, R.color.gray_ac, et)
                val uta = emptyActionText
                android.support.v4.media.d_2.i(mActivity, R.color.new_evernote_green, uta)
                emptyActionText!!.isAllCaps = true
            }
        } else if (TextUtils.isEmpty(SessionHolder.getSessionToken())) {
            showEmptyView(mActivity.resources.getDrawable(R.drawable.empty_note_list_for_home), R.string.help_no_notes_notebook_title, mActivity.getString(R.string.help_no_notes_notebook_text))
        } else {
            showEmptyView(mActivity.resources.getDrawable(R.drawable.empty_note_list_for_home), R.string.help_no_notes_notebook_text, "")
        }
        val cc = contentContainer3
        if (cc != null) {
            if (OfflineNotebooksTest.isShowOnEmptyState()) {
                cc.setOnClickListener {
                    val activity = mActivity
                    if (activity != null) {
                        val intent = NewTierCarouselActivity.newIntent(account, mActivity, true, ServiceLevel.PLUS,
                                "rglr_notebook_empty_state_DRDNOTE-24611_plus")
                        NewTierCarouselActivity.addHighlightedFeatureToIntent(intent, "OFFLINE")
                        (activity as EvernoteFragmentActivity).startActivity(intent)
                    }
                }
            } else {
                cc.setOnClickListener(null)
            }
        }
    }

    private var pendingAction: Runnable? = null
    protected var headerHeight = 0
    protected var messageBanner: SmallMessageCard? = null
    protected var skittleHelper: SkittleHelper? = null
    internal var plurals: PluralFormatter? = null
    protected var homeHeaderSelectBar: HomeHeaderSelectBarView? = null
    protected var contentView: View? = null
    protected var scrollOffset = 0
    internal var gtmTest: GtmTestSet? = null
    private var bottomSpacerLayout: FrameLayout? = null
    protected var listContainer: ViewGroup? = null
    protected var entityHelperBase: NoteQueryBuilder? = null
    internal var gtmTestB: GtmTestStore? = null
    protected var intentHandled = false

    protected var dockHeader: ViewGroup? = null
    private var storeUrl: String? = null
    protected var aiHelper: BriveZoCard? = null

    protected var forceReload: Boolean = false

    protected var actionContainer: ViewGroup? = null

    protected var infoScreen: String? = null
    protected var frameLayouts: List<FrameLayout>? = null
    protected var clipperHelper: RemindClipperCardHelper? = null
    protected var reminderDoneStates: MutableMap<String, Boolean> = HashMap()
    protected var clipAuthHelper: ClipAuthHelper = ClipAuthHelper(null, this)
    internal var allowAutoOpen = false
    protected var notebookRestrictions: NotebookRestrictions? = null
    protected var offlineContainer: ViewGroup? = null
    protected var pendingActions = HashMap<String, Boolean>()
    protected var notebookGuid: String? = null
    protected var unpaidHelper: RemindUnpaidCardHelper? = null
    protected var disableDefaultBizNbPrompt: Boolean = false

    protected var currentGuid: String? = null

    protected var clipboardChecker: ClipboardChecker? = null
    protected var canDeleteNotebook: Boolean = false
    protected var hasFooter = false
    protected var clipperCardController: RalveRixCardManager? = null

    @Volatile
    protected var lastAccountKey: String? = null

    protected var savedPosition = 0

    protected var contentContainer: ViewGroup? = null

    @Volatile
    protected var askedToSetDefaultBizNb: Boolean = false

    protected var hasLinkedContent: Boolean = false
    protected var countText: TextView? = null

    @Volatile
    protected var linkedNotebookModel: NotebookRestrictions? = null
    protected var skittlesController: SkittlesController? = null

    protected var lastSyncTime: Long = -1L

    protected var dragPosition: Int = -1
    protected var isBusinessNotebook = false
    protected var businessMode = false
    protected var isSwiping = false
    protected var hasAlarms: Boolean = false
    protected var needsRefresh = true
    protected var lastIntent: Intent? = null
    protected var isBusinessTag: Boolean = false
    protected var noteListAdapter: NoteListCursor? = null
    protected var pendingActionIntent: Intent? = null
    protected var isBusinessStack = false
    protected var listAdapter: ExpandableAdapter? = null
    protected var reminderRequested: Boolean = false
    protected var isBusiness: Boolean = false
    protected var touchListener: NoteListDragController? = null
    protected var reminderCreationInProgress: Boolean = false
    protected var notebookName: String? = null
    protected val lock = Any()
    protected var currentNotebookName: String? = null
    protected var notebookGuid2: String? = null

    protected var indexResolver: IndexResolver? = null
    protected var headerText: String? = null
    protected var destroyed: Boolean = false
    protected var multiSelectReminderMap = HashMap<Int, String>()
    protected var multiSelectNotebookMap = HashMap<Int, String>()
    protected var footerText: String? = null
    protected var isLinked: Boolean = false
    protected var actionMode: ActionModeController? = null
    private var appContext: Context = Evernote.getAppContext()
    protected var notificationLevel: NotificationLevel = NotificationLevel.NONE
    protected var initialized: Boolean = false
    protected var currentPrompt: ReminderCallbacks? = null

    protected var notebookType: Int = 0
    protected var accountChanged: Boolean = false
    protected var isActionMode: Boolean = false
    var contentContainer2: ViewGroup? = null
    protected var isLoading: Boolean = false
    protected var skittleTutorialPrompt: SkittleTutorialPrompt? = null

    internal var experimentCoordinator: FirebaseExperimentCoordinator? = null
    protected var offlineSwitch: SwitchCompatFix? = null
    protected var listView: ListView? = null
    protected var pendingRefresh: Boolean = false
    protected var isPromptShowing: Boolean = false
    protected var appBarLayout: AppBarLayout? = null
    protected var alwaysShowEmptyImage: Boolean = false
    private var velviTraEnabled: Boolean = false
    protected var collapsingToolbar: CollapsingToolbarLayout? = null
    protected var contentLoaded: Boolean = false
    private var isReordering = false
    protected var toolbar2: Toolbar? = null
    protected var isRefreshing: Boolean = false
    internal var actionModeCallbackHolder: PopupAnchor? = null
    protected var headerContainer: ViewGroup? = null
    protected var createShortcut: Boolean = false
    private var hasPrivateLockFlag = false
    private var titleView: TextView? = null
    protected var hideHeader: Boolean = false
    protected var bannerContainer: ViewGroup? = null
    protected var showGroupHeaders: Boolean = true
    protected var emptyViewPosted = false
    protected var emptyStateLayout: RelativeLayout? = null

    protected var contextMenuEnabled: Boolean = true

    var uiHandler: Handler? = NoteListHandler(this, Looper.getMainLooper())
    protected var headerView: View? = null
    protected var selectedPosition = 0
    protected var listPosition = 0
    protected var selectedPosition2 = -1
    protected var notebookShareInfo: TextView? = null
    protected var emptyView: View? = null

    protected var embeddedView: CommEngineEmbeddedView? = null
    protected var iconView: ImageView? = null
    protected var viewOptions: Int = 0
    protected var emptyIcon: ImageView? = null
    protected var detailText: TextView? = null
    protected var viewOptionAdapter: ViewOptionsDialogs.ViewOptionAdapter? = null

    protected var emptyTextView: TextView? = null
    protected var emptyViewStub: ViewStub? = null
    protected var localNoteCount: Int = 0
    protected var emptyActionText: TextView? = null
    protected var cardContainer: ViewGroup? = null
    protected var lastPosition: Int = 0
    protected var clipViewContainer: FrameLayout? = null
    protected var contentContainer3: ViewGroup? = null
    protected var showSelection: Boolean = false
    protected var ssoViewStub: ViewStub? = null
    protected var showEmptyState: Boolean = true
    protected var footerLayout: ViewGroup? = null
    protected var lockState: Int = LockState.NO_LOCK.value

    protected var actionModeEnabled: Boolean = false
    protected var isEmpty: Boolean = false
    protected var actionModeOverlay: View? = null
    protected var isRemindersActionMode: Boolean = false
    private var badge: MessageNotificationBadge? = null
    protected var emptyPickerView: TextView? = null
    protected var sortHelper: ReminderDisplayOptions? = null
    protected var menuItemOne: MenuItem? = null

    protected var avatarCache: MutableMap<String, HashMap<Int, AvatarEntry>> = ConcurrentHashMap()
    protected var emptyStateStub: ViewStub? = null
    protected var reminderNoteGuid: String? = null
    protected var menuItem: MenuItem? = null
    protected var helpHandle: ThrottledTaskQueue<Void>? = null
    protected var guideOverlay: View? = null
    protected var reminderNotebookGuid: String? = null
    protected var addShortcutItem: MenuItem? = null
    private var refreshReceiver: BroadcastReceiver? = null
    private var notebookHelper: NotebookSubmitHelper? = null

    protected var bannerStub: ViewStub? = null

    protected var selectedGuid: String? = null
    protected var filterMenuItem: MenuItem? = null
    private var noteReceiver: BroadcastReceiver? = null
    protected var isScrolling: Boolean = false

    protected var banner: EvernoteBanner? = null
    private var footerView: NoteListFooterView? = null
    @Volatile
    protected var backgroundExecutor: ExecutorService? = Executors.newSingleThreadExecutor()
    protected var savedScrollPosition: Int = -1
    protected var headerCount = 1

    protected var activeTasks: Int = 0

    protected var sortOrder: NoteListCursor.SortOrder = NoteListCursor.SortOrder.load("NoteListFragment",
            NoteListCursor.SortOrder.BY_DATE_UPDATED_91)

    protected var pageSize = 12

    private val mainTabClickListener = View.OnClickListener {
        if (!isListModeActive()) {
            val intent1 = Intent()
            intent1.setClass(mActivity, MainActivity::class.java)
            intent1.putExtra("FRAGMENT_ID", 3750)
            startIntentForResult(intent1, -1)
        } else {
            val intent1 = createMessageIntent(this@NoteListFragment, currentNotebookGuid(), true)
            startActivity(intent1)
        }
    }

    private val jalriDexListener = object : JalriDex.JalriDexInterface {

        override fun refreshDone(): Boolean {
            if (mActivity != null && lifecycleState != 0) {
                return JalriDex.getInstance().showMostRecentOEMResponse(mActivity, "NoteListFragment")
            }

            LOG.warn("doneRefreshing - mActivity is null or fragment is STATE_NOT_VISIBLE; returning false", null)
            return false
        }
    }

    private val dragListener = object : DragSortListView.DropListener {
        override fun drop(from: Int, to: Int) {
            if (listAdapter == null)
                return

            if (DEBUG_ENABLED) {
                SyncUtils.logAppended(androidx.appcompat.view.menu.b_2.i("mDropListener - from = ", from, "", to,
                        "; isActionModeStarted() = ").append(isActionModeActive())
                        .append("; mRemindersActionMode = "), isRemindersActionMode, LOG, null)
            }
            if (isActionModeActive() && !isRemindersActionMode) {
                LOG.warn("mDropListener - in action mode but not mRemindersActionMode; aborting", null)
                return
            }

            val fromGroup = listAdapter!!.getGroupIndex(from)
            if (fromGroup != listAdapter!!.getGroupIndex(to)) {
                if (DEBUG_ENABLED)
                    LOG.debug("drag and drop between groups is not supported.", null)
                return
            }
            val g = listAdapter!!.getGroupInfo(fromGroup) ?: return
            val startOffset = from - g.rawPosition - 1 + g.startOffset
            val endOffset = to - g.rawPosition - 1 + g.startOffset

            val reminderFrom = noteListAdapter!!.getReminderCachePosition(startOffset)
            val reminderTo = noteListAdapter!!.getReminderCachePosition(endOffset)

            if (from == to) {
                toggleNoteSelection(to, endOffset)
                return
            }

            if (DEBUG_ENABLED) {
                val builder = androidx.appcompat.view.menu.b_2.i("dropping from ", from, "", to, ", start offset: ")
                builder.append(g.startOffset)
                builder.append(", raw: ")
                androidx.constraintlayout.core.b_2.d(builder, g.rawPosition, " -- actual from: ", reminderFrom, ", actual to: ")
                androidx.drawerlayout.widget.a_2.e(builder, reminderTo, LOG, null)
            }
            val fromGuid = noteListAdapter!!.getGuid(reminderFrom)
            var fromOrder = noteListAdapter!!.getReminderOrder(startOffset)
            val fromStack = noteListAdapter!!.getNotebookGuid(reminderFrom)
            val canMoveToTop: Boolean
            val canMoveToBottom: Boolean
            if (to - g.rawPosition == 1) {
                canMoveToTop = true
                canMoveToBottom = false
            } else {
                canMoveToTop = false
                canMoveToBottom = to - g.rawPosition == g.itemCount
            }
            val toGuid = noteListAdapter!!.getGuid(reminderTo)
            val toOrder = noteListAdapter!!.getReminderOrder(endOffset)
            val toStack = noteListAdapter!!.getNotebookGuid(reminderTo)
            if (DEBUG_ENABLED) {
                val builder = StringBuilder()
                builder.append("notes in question: ")
                builder.append(fromGuid)
                builder.append(", ")
                builder.append(fromOrder)
                androidx.constraintlayout.core.widgets.a_2.b(builder, "", toGuid, "")
                androidx.constraintlayout.core.motion.a_2.j(builder, toOrder, LOG, null)
            }
            if (fromStack == null || fromStack != toStack) {
                LOG.error(android.support.v4.media.e_2.f("couldn't drag and drop because notebook guid mismatch: ",
                        fromStack, ", ", toStack), null)
                return
            }

            if (fromOrder == -1L || toOrder == -1L) {
                if (DEBUG_ENABLED)
                    androidx.constraintlayout.core.motion.a_2.j(androidx.work.impl.utils.futures.a_2.f("invalid from or to reminder order: ",
                            fromOrder, ", "), toOrder, LOG, null)
                return
            }

            // hold back the reload while the reordering is being processed
            uiHandler!!.removeMessages(10)
            SyncService.postponeSync()
            uiHandler!!.sendEmptyMessageDelayed(10, 10000L)

            toggleNoteSelection(to, endOffset)

            val notebook = if (isLinked) fromStack else null
            if (canMoveToTop) {
                if (DEBUG_ENABLED)
                    androidx.core.view.accessibility.a_2.f("drag and drop - moveToTop - notebook:", notebook, LOG, null)

                fromOrder = toOrder + 5000L

                noteListAdapter!!.swapReminder(startOffset, g.startOffset, fromOrder)
                listAdapter!!.notifyDataSetChanged()
                getNoteCount()
                val footer = footerView

                moveNoteInBackground(fromGuid, notebook, ReminderAsyncTask.MoveDirection.TOP, 0L, null, fromOrder)

            } else if (canMoveToBottom) {
                if (DEBUG_ENABLED)
                    androidx.core.view.accessibility.a_2.f("drag and drop - moveToBottom - notebook:", notebook, LOG, null)

                fromOrder = toOrder - 5000L

                noteListAdapter!!.swapReminder(startOffset, g.startOffset + g.itemCount - 1, fromOrder)
                listAdapter!!.notifyDataSetChanged()
                getNoteCount()
                val footer = footerView

                moveNoteInBackground(fromGuid, notebook, ReminderAsyncTask.MoveDirection.BOTTOM, 0L, null, fromOrder)
            } else {

                if (DEBUG_ENABLED)
                    androidx.constraintlayout.core.motion.a_2.j(androidx.work.impl.utils.futures.a_2.f("drag and drop - normal reordering from ",
                            fromOrder, ""), toOrder, LOG, null)
                val beforeAfterOrder = if (from > to) noteListAdapter!!.getReminderOrder(endOffset - 1) else noteListAdapter!!.getReminderOrder(endOffset + 1)
                val order = (beforeAfterOrder + toOrder) / 2L
                if (order < 0L) {
                    LOG.error("long value overflow - not swapping", null)
                    return
                }
                if (DEBUG_ENABLED)
                    LogUtil.appendAndLog(androidx.work.impl.utils.futures.a_2.f("drag and drop - before this reminder is ",
                            beforeAfterOrder, ", was supposed to go to ").append(toOrder).append(", instead moving reminders to ")
                            .append(order).append(" -- "), notebook, LOG, null)

                if (order == beforeAfterOrder || order == toOrder) {
                    // we need distinct orders for all the reminders
                    val groupSize = g.itemCount
                    if (endOffset < groupSize - endOffset - 1) {
                        // move up
                        val moveStartPos = if (from > to) endOffset - 1 else endOffset
                        noteListAdapter!!.updateRemindersUp(g.startOffset, moveStartPos, 5000)
                        noteListAdapter!!.swapReminder(startOffset, endOffset, 5000L + order)
                        listAdapter!!.notifyDataSetChanged()
                        getNoteCount()
                        val footer = footerView

                        setProgressWhenFocused(true)
                        activeTasks++
                        backgroundExecutor!!.submit(ReminderMoveRunnable(this@NoteListFragment, order + 1L, fromStack, notebook, fromGuid))
                        return
                    }

                    // move down
                    val moveStartPos = if (from > to) endOffset else endOffset + 1
                    noteListAdapter!!.updateRemindersDown(moveStartPos, g.startOffset + groupSize - 1, -5000)
                    noteListAdapter!!.swapReminder(startOffset, endOffset, order - 5000L)
                    listAdapter!!.notifyDataSetChanged()
                    getNoteCount()
                    val footer = footerView

                    setProgressWhenFocused(true)
                    activeTasks++
                    backgroundExecutor!!.submit(BulkReminderMoveTask(this@NoteListFragment, order, fromStack, notebook, fromGuid))
                    return
                }

                noteListAdapter!!.swapReminder(startOffset, endOffset, order)
                listAdapter!!.notifyDataSetChanged()
                getNoteCount()
                val footer = footerView

                moveNoteInBackground(fromGuid, notebook, ReminderAsyncTask.MoveDirection.TOP, fromOrder, toGuid, order)
            }
        }
    }

    private val skittleClickListener: SkittlesController.NoteTypeSelectionListener = object : SkittlesController.NoteTypeSelectionAdapter() {

        override fun onNoteTypeSelected(view: View, info: Skittle) {
            if (skittleTutorialPrompt != null) {
                skittleTutorialPrompt!!.hide(true, false)
                if (helpStateMap[Tutorial.TutorialStepId.SKITTLE_CLICK_REMINDER] != null) {
                    reminderRequested = true
                }
            }
            handleNewNoteClick2(mActivity, view, true, info)
        }
    }

    private val scrollListener = object : AbsListView.OnScrollListener {
        override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            if (entityHelperBase != null && !isScrolling) {
                if (isListModeActive()) {
                    val height = headerView!!.height
                    if (height != 0) {
                        swipeRefreshLayout?.setProgressViewOffset(true, height / 2, getProgressEndOffset())
                        isScrolling = true
                    }
                } else {
                    swipeRefreshLayout?.setProgressViewEndTarget(true, getProgressEndOffset())
                    isScrolling = true
                }
            }

            updateActionModeOverlayPosition(false)

            onNoteCountChanged(firstVisibleItem, visibleItemCount, totalItemCount)
        }

        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
            if (scrollState == 0) {
                putScrollPositionExtras(lastIntent)
                val intent = lastIntent
                resultCode = -1
                resultData = intent
            }
            if (!destroyed && listAdapter != null) {
                listAdapter!!.onGroupChanged(scrollState)
            }
        }
    }

    private var iconTinted: Boolean = true

    companion object {
        protected val LOG = Logger2.forClass(NoteListFragment::class.java)
        val DEBUG_ENABLED = Global.features().isDebug()
        var headerFlag: Boolean = false

        init {
            // on tablets, make sure the list dimensions resolve; the values themselves are not kept
            try {
                val context = Evernote.getAppContext()
                headerFlag = TabletUtils.isTablet()
                if (headerFlag) {
                    context.resources.getDimension(R.dimen.max_general_list_width)
                    context.resources.getDimension(R.dimen.snippet_listview_margin)
                    context.resources.getDimension(R.dimen.snippet_listview_margin)
                }
            } catch (ex: Exception) {
                LOG.error("dimension check failed", ex)
            }

        }
    }

}
