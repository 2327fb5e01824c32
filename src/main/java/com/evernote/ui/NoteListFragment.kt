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
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.evernote.Evernote
import com.evernote.MiscUtils as LogUtil
import com.evernote.android.experiment.firebase.FirebaseExperimentCoordinator
import com.evernote.android.plurals.PluralFormatter
import com.evernote.asynctask.ProgressAsyncTask.TaskResultListener
import com.evernote.asynctask.ReminderAsyncTask
import com.evernote.client.SyncService
import com.evernote.client.gtm.tests.GtmTestSet
import com.evernote.client.gtm.tests.GtmTestStore
import com.evernote.client.gtm.tests.OfflineNotebooksTest
import com.evernote.clipper.ClipAuthHelper
import com.evernote.clipper.ClipperUrlResolver as ClipboardChecker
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
import com.evernote.ui.skittles.SkittlesHost as SkittleHelper
import com.evernote.ui.skittles.SkittleTutorialPrompt
import com.evernote.ui.skittles.SkittlesController
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.ui.widget.SwitchCompatFix
import com.evernote.util.NoteListDragController
import com.evernote.util.NoteListDragController as NoteListController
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
import android.graphics.drawable.Drawable
import android.view.Menu
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.graphics.drawable.DrawableCompat
import com.evernote.AppPrefs
import com.evernote.android.room.types.ItemType
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.client.Account2
import com.evernote.messages.MessageManager
import com.evernote.payment.unpaid.UnpaidOrderInfo
import com.evernote.ui.helper.AbstractCursorList
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.IntentBuilder
import com.evernote.ui.notebook.NotebookQueries
import com.evernote.ui.phone.DrawerNoteListActivity
import com.evernote.ui.search.SearchResultsListFragment

import com.evernote.util.ShortcutUtil
import com.evernote.util.ViewUtil2
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.note.utils.FragmentTouchListener
import placement.PlacementType
import io.reactivex.Observable as Observable2
import kotlin.Pair as Pair2
import kotlin.Pair
import com.evernote.util.ViewUtil2 as OrientationUtil
import app.ext.getThemeColor
import android.content.res.Configuration
import com.evernote.AppPreferences
import com.evernote.help.TutorialManager
import com.evernote.messages.MessageTypes
import com.evernote.asynctask.VelviTraMoveNoteAsyncTask
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.util.AccountUtils
import com.evernote.util.FeatureGate
import com.evernote.util.SnackbarUtil
import broadcast.ContentClass
import android.graphics.Rect
import android.os.AsyncTask
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.Toast
import androidx.annotation.UiThread
import messaging.AttachmentType
import kotlin.jvm.functions.Function1 as ResultCallback
import com.evernote.android.multishotcamera.util.ViewUtil
import com.evernote.asynctask.MoveNotePreCheckAsyncTask
import com.evernote.client.tracker.Tracker as EventTracker
import com.evernote.android.room.entity.Workspace
import com.evernote.messages.NauPrompts
import com.evernote.messaging.MessageComposerIntent
import com.evernote.ui.helper.NoteListCursor as EntityHelper
import com.evernote.ui.helper.NoteListCursor as NotesHelper
import com.evernote.ui.helper.ThreadHelper
import com.evernote.util.StackTraceUtils as StackUtils
import com.evernote.util.FileSizeFormatter as TimeFormatter
import com.evernote.util.ToastUtils
import com.obnevio.coupon.controller.CouponPromotionController
import com.obnevio.paywall.dialog.AiPayWallHelper
import logging2.Logger2 as Logger
import promotion.PromotionConfig
import io.reactivex.functions.Function as Mapper
import io.reactivex.functions.BiConsumer as ResultHandler
import io.reactivex.plugins.RxJavaPlugins as Hooks
import io.reactivex.android.schedulers.AndroidSchedulers as UiSchedulers
import kotlin.Pair as KeyValue
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import androidx.annotation.VisibleForTesting
import com.evernote.android.multishotcamera.util.AnimatorCompat
import com.evernote.asynctask.MultiNoteAsyncTask
import com.evernote.asynctask.RemoveShortcutsAsyncTask
import com.evernote.asynctask.TaskCallback
import com.evernote.client.tracker.Tracker
import com.evernote.messages.MessageCard
import com.evernote.publicinterface.ProviderContract
import com.evernote.ui.note.SingleNoteFragment
import com.evernote.util.ReminderUtils
import com.evernote.util.StatusBarUtils
import com.evernote.engine.comm.CommEngine
import com.evernote.ui.NoteListFragmentVisitor as FragmentComponent
import com.evernote.ui.NoteListFragmentVisitor
import com.evernote.util.ViewUtil2 as ScreenUtils
import lock.DraftLockManager
import logging2.Logger2 as LogHolder
import java.io.IOException
import java.util.Locale
import android.os.Bundle
import androidx.annotation.NonNull
import com.obnevio.rxbus.RxBus as AppEventBus
import com.evernote.help.TutorialCards
import com.evernote.ui.password.SetPasswordDialogFragment
import com.obnevio.ai.talk.service.TalkAiSyncStateDispatcher
import com.obnevio.home.bean.HomeRxBusBean
import flags.FeatureFlags
import android.app.Activity
import androidx.annotation.Nullable
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.evernote.ui.gallery.GalleryUtils
import com.evernote.ui.helper.LinkedNotebookCursorHelper
import com.evernote.ui.helper.ThumbnailLoader
import com.evernote.ui.skittles.SkittlesManager
import com.evernote.util.ActivityUtils
import app.cyrilin.CyriLinRepository
import analytics.AnalyticsDimension
import notes.activity.NoteFragmentActivityProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.obnevio.notebook.activity.NotebookActivity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.text.InputFilter
import android.view.KeyEvent
import android.widget.EditText
import androidx.annotation.Keep
import app.ai.PopupAnchor as ActionModeConfig
import popup.PopupController.TouchListener as ActionModeListener
import com.evernote.client.EvernoteService
import com.evernote.help.HelpDialog
import com.evernote.help.RectSpotlightView
import com.evernote.help.TextOnlyHelpDialog
import com.evernote.sharing.profile.ProfileSharingPresenter
import com.evernote.ui.datetimepicker.DateTimePickerActivity
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.HomeShortcuts
import com.evernote.util.CollectionUtil
import com.evernote.util.DialogFactory
import com.obnevio.ralverix.bean.ClipperCardEvent
import com.obnevio.login.LoginHelper
import com.obnevio.retrofit.error.ApiErrors
import com.obnevio.rxbus.RxBusSubscribe
import app.image.NotebookRestrictions as ListState
import app.errors.ErrorListener
import debug.DebugLogger
import java.util.concurrent.Callable
import android.graphics.PorterDuff
import com.bumptech.glide.Glide
import com.evernote.android.room.types.ItemType as ShortcutType
import com.evernote.messages.CardViewCreator
import com.evernote.ui.cooperation.CooperationSpaceListFragment
import com.evernote.util.StringUtils2
import app.config2.ConfigManager
import org.json.JSONException
import org.json.JSONObject
import app.library.ui.MimeUtils
import app.helper.CommonUtils
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import android.os.Build
import android.view.ActionMode
import androidx.core.view.isVisible
import com.evernote.asynctask.CopyNoteLinksAsyncTask
import com.evernote.asynctask.RestoreNoteAsyncTask
import com.evernote.ui.helper.NotePermissionHelper
import com.evernote.util.SendLogWithNoteTask
import com.obnevio.home.view.HomeNoteListSelectMenuView
import java.util.Collections
import android.content.SharedPreferences
import android.widget.CheckBox
import com.evernote.client.gtm.tests.FreeTrialPlacementWithBasicExperiment
import com.evernote.messages.InspirationalCards
import com.evernote.messages.InterstitialActivity
import com.evernote.messages.freetrial.FreeTrialInterstitialActivity
import com.evernote.task.util.TaskAsyncCallback
import com.evernote.ui.helper.ListOptions
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao
import com.obnevio.velvitra.dbhelperwrapper.VelviTraNoteRepository
import com.obnevio.velvitra.dbhelperwrapper.GuidPairResolver as VelviTraNotesPairFunction
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import prompt.PromptView
import com.obnevio.privatelock.PrivateLockManager
import com.obnevio.privatelock.bean.NotesSyncDoneEvent
import com.obnevio.privatelock.util.PrivateLockUtils
import com.obnevio.rxbus.RxBusThreadMode
import app.functional.UnaryFunction
import android.widget.AdapterView
import com.obnevio.rxbus.RxBus
import app.errors.RetryHandler
import com.evernote.asynctask.DuplicateNotesAsyncTask
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao as VelviTraNoteHelper
import com.obnevio.velvitra.request.VelvitraRequests
import device.DeviceUtil.isPortrait
import io.reactivex.internal.functions.Functions as RxDefaults
import schedulers.RxSchedulers
import io.reactivex.android.schedulers.AndroidSchedulers as MainThreadSchedulers
import android.content.IntentFilter
import android.view.ContextMenu
import app.component.ComponentResolver
import app.model2.NoteStoreClient
import app.sync.NoteLockManager
import com.evernote.android.state.StateSaver
import com.evernote.client.BaseSession
import com.evernote.client.SyncConnection
import com.evernote.ui.helper.NoteListCursor.SortOrder
import com.evernote.ui.helper.ViewOptionsDialogs.ViewOptionAdapter
import com.evernote.ui.skittles.SkittlesHost as SkittleHost
import com.obnevio.main.PresetNoteManager
import com.obnevio.rxbus.RxBus as EventBus
import java.util.HashSet
import java.util.concurrent.TimeUnit
import com.evernote.help.SpotlightView
import com.evernote.messages.BaseMessageCard
import com.evernote.messages.MessageCardDialog
import com.evernote.messages.MessageTrigger
import com.evernote.util.LocaleUtils2
import com.obnevio.everreccard.helper.EverRecCardHomeCardHelper
import com.obnevio.everreccard.helper.EverRecCardMergeCardHelper
import com.obnevio.cyrilin.note.CyriLinOfflineCardHelper
import app.ext.sendAppBroadcast
import com.evernote.engine.comm.CommEngine as MessageHandler
import com.evernote.client.NotebookPreferences
import com.evernote.messages.HvaCards
import com.evernote.payment.PaymentResult
import com.evernote.util.ShortcutAdditionTask
import com.evernote.util.TimeUtils
import com.evernote.util.shortcuts.ShortcutDeletionTask
import com.obnevio.ralverix.offlinesync.RalveRixOfflineController
import com.obnevio.mindmap.generate.MindmapGenerator
import recall.banner.RecallBannerHelper
import android.content.ContentValues
import android.database.Cursor
import android.view.animation.AlphaAnimation
import com.obnevio.ralverix.bean.RalveRixRxBusBean
import com.obnevio.note.utils.NoteListRefreshHelper
import com.obnevio.privatelock.bean.PrivateLockMaskEvent
import com.obnevio.privatelock.bean.PrivateLockRxEvent
import messaging.MessageListener
import noteupdate.EvernoteDatabaseUpdateHelper
import placement.PlacementCallback
import androidx.annotation.MainThread
import com.evernote.asynctask.CreateHomeShortcutsAsyncTask
import com.evernote.asynctask.MoveNotesAsyncTask
import com.evernote.ui.helper.NoteListAdapterSnippet
import com.evernote.ui.helper.NoteListAdapterSnippet as NoteListViewHelper
import com.obnevio.ai.AiFeatureGate
import com.obnevio.main.bean.MainRxBean
import io.reactivex.schedulers.Schedulers as WorkerSchedulers
import android.view.MotionEvent
import com.evernote.MiscUtils
import com.evernote.asynctask.CreateShortcutsAsyncTask
import popup.PopupController

import app.types.NotebookPrivilegeLevel

/**
 * Displays a list of the notes in the user's account or a set of notes.
 */
open class NoteListFragment : EvernoteFragment(), CursorListener, ShortcutsListener, CardHolder,
        HelpListener, SearchListCallbacks, OptionsSource, TaskResultListener, FreshmanCallback {

    /** The promotion entrance of the toolbar: the fragment and the deep link its click opens. */
    class PromotionViewHolder(@JvmField val fragment: NoteListFragment, @JvmField val link: String?)

    public interface IndexResolver {
        fun resolvePosition(cursor: NoteListCursor?, pos: Int, key: String?): Int
    }

    private fun showEmptyState() {
        if (OfflineNotebooksTest.isShowOnEmptyState()) {
            showEmptyView(mActivity.resources.getDrawable(R.drawable.emptystate_offlinenotebook), R.string.make_this_notebook_offline, mActivity.getString(R.string.upgrade))
            val et = emptyTextView
            if (et != null && emptyActionText != null) {
                et.setTextColor(mActivity.resources.getColor(R.color.gray_ac))
                val uta = emptyActionText
                uta!!.setTextColor(mActivity.resources.getColor(R.color.new_evernote_green))
                emptyActionText!!.isAllCaps = true
            }
        } else if (TextUtils.isEmpty(SessionHolder.sessionToken)) {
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
    @JvmField
    protected var headerHeight = 0
    protected var messageBanner: SmallMessageCard? = null
    protected var skittleHelper: SkittleHelper? = null
    @JvmField
    internal var plurals: PluralFormatter? = null
    protected var homeHeaderSelectBar: HomeHeaderSelectBarView? = null
    protected var contentView: View? = null
    protected var scrollOffset = 0
    @JvmField
    internal var gtmTest: GtmTestSet? = null
    private var bottomSpacerLayout: FrameLayout? = null
    protected var listContainer: ViewGroup? = null
    @JvmField
    protected var entityHelperBase: NoteQueryBuilder? = null
    @JvmField
    internal var gtmTestB: GtmTestStore? = null
    protected var intentHandled = false

    protected var dockHeader: ViewGroup? = null
    private var storeUrl: String? = null
    protected var aiHelper: BriveZoCard? = null

    protected var forceReload: Boolean = false

    protected var actionContainer: ViewGroup? = null

    protected var infoScreen: String? = null
    protected var frameLayouts: MutableList<FrameLayout>? = null
    protected var clipperHelper: RemindClipperCardHelper? = null
    protected var reminderDoneStates: MutableMap<String, Boolean> = HashMap()
    protected var clipAuthHelper: ClipAuthHelper = ClipAuthHelper(null, this)
    @JvmField
    internal var allowAutoOpen = false
    protected var notebookRestrictions: NotebookRestrictions? = null
    protected var offlineContainer: ViewGroup? = null
    protected var pendingActions = HashMap<String, Boolean>()
    @JvmField
    protected var notebookGuid: String? = null
    protected var unpaidHelper: RemindUnpaidCardHelper? = null
    protected var disableDefaultBizNbPrompt: Boolean = false

    @JvmField
    protected var currentGuid: String? = null

    protected var clipboardChecker: ClipboardChecker? = null
    internal var canDeleteNotebook: Boolean = false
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
    @JvmField
    internal var skittlesController: SkittlesController? = null

    protected var lastSyncTime: Long = -1L

    internal var dragPosition: Int = -1
    protected var isBusinessNotebook = false
    @JvmField
    protected var businessMode = false
    protected var isSwiping = false
    protected var hasAlarms: Boolean = false
    protected var needsRefresh = true
    protected var lastIntent: Intent? = null
    protected var isBusinessTag: Boolean = false
    @JvmField
    internal var noteListAdapter: NoteListCursor? = null
    protected var pendingActionIntent: Intent? = null
    protected var isBusinessStack = false
    @JvmField
    internal var listAdapter: ExpandableAdapter? = null
    protected var reminderRequested: Boolean = false
    protected var isBusiness: Boolean = false
    protected var touchListener: NoteListDragController? = null
    protected var reminderCreationInProgress: Boolean = false
    @JvmField
    internal var notebookName: String? = null
    internal val lock = Any()
    protected var currentNotebookName: String? = null
    @JvmField
    protected var notebookGuid2: String? = null

    protected var indexResolver: IndexResolver? = null
    protected var headerText: String? = null
    protected var destroyed: Boolean = false
    internal var multiSelectReminderMap = HashMap<Int, String>()
    protected var multiSelectNotebookMap = HashMap<Int, String>()
    protected var footerText: String? = null
    @JvmField
    internal var isLinked: Boolean = false
    protected var actionMode: ActionModeController? = null
    private var appContext: Context = Evernote.getAppContext()
    protected var notificationLevel: NotificationLevel = NotificationLevel.NONE
    protected var initialized: Boolean = false
    protected var currentPrompt: ReminderCallbacks? = null

    protected var notebookType: Int = 0
    protected var accountChanged: Boolean = false
    protected var isActionMode: Boolean = false
    lateinit var contentContainer2: ViewGroup
    internal var isLoading: Boolean = false
    protected var skittleTutorialPrompt: SkittleTutorialPrompt? = null

    internal var experimentCoordinator: FirebaseExperimentCoordinator? = null
    @JvmField
    protected var offlineSwitch: SwitchCompatFix? = null
    @JvmField
    internal var listView: ListView? = null
    protected var pendingRefresh: Boolean = false
    protected var isPromptShowing: Boolean = false
    protected var appBarLayout: AppBarLayout? = null
    protected var alwaysShowEmptyImage: Boolean = false
    private var velviTraEnabled: Boolean = false
    protected var collapsingToolbar: CollapsingToolbarLayout? = null
    internal var contentLoaded: Boolean = false
    private var isReordering = false
    @JvmField
    protected var toolbar2: Toolbar? = null
    @JvmField
    internal var actionModeCallbackHolder: PopupAnchor? = null
    protected var headerContainer: ViewGroup? = null
    protected var createShortcut: Boolean = false
    private var hasPrivateLockFlag = false
    private var titleView: TextView? = null
    internal var hideHeader: Boolean = false
    @JvmField
    protected var bannerContainer: ViewGroup? = null
    protected var showGroupHeaders: Boolean = true
    @JvmField
    protected var emptyViewPosted = false
    internal var emptyStateLayout: RelativeLayout? = null

    protected var contextMenuEnabled: Boolean = true

    @JvmField
    var uiHandler: Handler = NoteListHandler(this, Looper.getMainLooper())
    protected var headerView: View? = null
    internal var selectedPosition = 0
    internal var listPosition = 0
    protected var selectedPosition2 = -1
    protected var notebookShareInfo: TextView? = null
    protected var emptyView: View? = null

    protected var embeddedView: CommEngineEmbeddedView? = null
    protected var iconView: ImageView? = null
    @JvmField
    protected var viewOptions: Int = 0
    /** The FILTER_BY of the intent the list was opened with; 0 for the unfiltered list. */
    protected var launchMode: Int = 0
    protected var emptyIcon: ImageView? = null
    protected var detailText: TextView? = null
    protected var viewOptionAdapter: ViewOptionsDialogs.ViewOptionAdapter? = null

    protected var emptyTextView: TextView? = null
    protected var emptyViewStub: ViewStub? = null
    protected var localNoteCount: Int = 0
    protected var emptyActionText: TextView? = null
    @JvmField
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

    internal var selectedGuid: String? = null
    protected var filterMenuItem: MenuItem? = null
    private var noteReceiver: BroadcastReceiver? = null
    protected var isScrolling: Boolean = false

    protected var banner: EvernoteBanner? = null
    private var footerView: NoteListFooterView? = null
    @Volatile
    protected var backgroundExecutor: ExecutorService? = Executors.newSingleThreadExecutor()
    internal var savedScrollPosition: Int = -1

    /** Whether the list is to be shown (animated in) once the refresh held back while detached runs (message 5). */
    internal var pendingShowList = false

    /** True while a reminder row is being dragged in the list: NoteListHandler holds refreshes back meanwhile. */
    internal fun isDragInProgress(): Boolean = (listView as? DragSortListView)?.isDragging == true
    protected var headerCount = 1

    @JvmField
    internal var activeTasks: Int = 0

    internal var sortOrder: NoteListCursor.SortOrder = NoteListCursor.SortOrder.load("NoteListFragment",
            NoteListCursor.SortOrder.BY_DATE_UPDATED_91)

    protected var pageSize = 12

    private val mainTabClickListener = View.OnClickListener {
        if (!isListModeActive()) {
            val intent1 = Intent()
            intent1.setClass(mActivity, MainActivity::class.java)
            intent1.putExtra("FRAGMENT_ID", 3750)
            startIntentForResult(intent1, -1)
        } else {
            val intent1 = createMessageIntent(this@NoteListFragment, currentNotebookGuid!!, true)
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
                SyncUtils.logAppended(StringBuilder("mDropListener - from = ").append(from).append("").append(to)
                        .append("; isActionModeStarted() = ").append(isActionModeActive())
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
                val builder = StringBuilder("dropping from ").append(from).append("").append(to) .append(", start offset: ")
                builder.append(g.startOffset)
                builder.append(", raw: ")
                builder.append(g.rawPosition).append(" -- actual from: ").append(reminderFrom).append(", actual to: ")
                LOG.debug(builder.append(reminderTo).toString(), null)
            }
            val fromGuid = noteListAdapter!!.getGuid(reminderFrom)
            var fromOrder = noteListAdapter!!.getReminderOrder(startOffset)
            val fromStack = noteListAdapter!!.getGuid(reminderFrom)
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
            val toStack = noteListAdapter!!.getGuid(reminderTo)
            if (DEBUG_ENABLED) {
                val builder = StringBuilder()
                builder.append("notes in question: ")
                builder.append(fromGuid)
                builder.append(", ")
                builder.append(fromOrder)
                builder.append("").append(toGuid).append("")
                LOG.debug(builder.append(toOrder).toString(), null)
            }
            if (fromStack == null || fromStack != toStack) {
                LOG.error("couldn't drag and drop because notebook guid mismatch: " +
                        fromStack + ", " + toStack, null)
                return
            }

            if (fromOrder == -1L || toOrder == -1L) {
                if (DEBUG_ENABLED)
                    LOG.debug("invalid from or to reminder order: " +
                            fromOrder + ", " + toOrder, null)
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
                    LOG.debug("drag and drop - moveToTop - notebook:" + notebook, null)

                fromOrder = toOrder + 5000L

                noteListAdapter!!.swapReminder(startOffset, g.startOffset, fromOrder)
                listAdapter!!.notifyDataSetChanged()
                getNoteCount()
                val footer = footerView

                moveNoteInBackground(fromGuid, notebook, ReminderAsyncTask.MoveDirection.TOP, 0L, null, fromOrder)

            } else if (canMoveToBottom) {
                if (DEBUG_ENABLED)
                    LOG.debug("drag and drop - moveToBottom - notebook:" + notebook, null)

                fromOrder = toOrder - 5000L

                noteListAdapter!!.swapReminder(startOffset, g.startOffset + g.itemCount - 1, fromOrder)
                listAdapter!!.notifyDataSetChanged()
                getNoteCount()
                val footer = footerView

                moveNoteInBackground(fromGuid, notebook, ReminderAsyncTask.MoveDirection.BOTTOM, 0L, null, fromOrder)
            } else {

                if (DEBUG_ENABLED)
                    LOG.debug("drag and drop - normal reordering from " +
                            fromOrder + "" + toOrder, null)
                val beforeAfterOrder = if (from > to) noteListAdapter!!.getReminderOrder(endOffset - 1) else noteListAdapter!!.getReminderOrder(endOffset + 1)
                val order = (beforeAfterOrder + toOrder) / 2L
                if (order < 0L) {
                    LOG.error("long value overflow - not swapping", null)
                    return
                }
                if (DEBUG_ENABLED)
                    LogUtil.appendAndLog(StringBuilder("drag and drop - before this reminder is ").append(beforeAfterOrder).append(", was supposed to go to ").append(toOrder).append(", instead moving reminders to ")
                            .append(order).append(" -- "), notebook.toString(), LOG, null)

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
            handleNewNoteClick(mActivity, view, true, info)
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
                addScrollPosition(lastIntent!!)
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

    protected var selectedTop: Int = 0

    private fun updateSsoButtonVisibility(): Boolean {
        if (isPrivateLockEnabled) {
            if (footerLayout == null) {
                // A ViewStub can be inflated only once, so the footer is inflated on first need
                // and reused after that; a null footerLayout is what marks the stub as not yet
                // inflated.
                footerLayout = ssoViewStub!!.inflate() as ViewGroup
                footerLayout!!.findViewById<View>(R.id.enable_sso_sign_in_button)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val builder = IntentBuilder(SSOLegacyWebActivity::class.java)
                            builder.putStringExtra("SOURCE_KEY", "NoteListFragment")
                            builder.start(mActivity)
                        }
                    })
            }
            footerLayout!!.visibility = View.VISIBLE
            return true
        }
        if (footerLayout != null) {
            footerLayout?.visibility = View.GONE
        }
        return false
    }

    private fun scrollToSelectedPosition() {
        if (selectedPosition >= 0 && listView != null) {
            // The adapter's child position is used, and the list only jumps when that row is
            // outside the visible range, so a row already on screen does not move.
            val pos: Int = listAdapter!!.getChildPosition(selectedPosition)
            if (pos >= 0
                && (listView!!.firstVisiblePosition > pos
                    || listView!!.lastVisiblePosition < pos)
            ) {
                listView!!.setSelectionFromTop(pos, 0)
            }
        }
    }

    private fun showEmptyView(drawable: Drawable?, @StringRes titleId: Int, text: String?) {
        if (this.cardContainer == null) {
            // A non-null cardContainer marks the empty-view stub as already inflated; every other
            // empty-view field is looked up only here, so they all stay null until this branch has
            // run.
            cardContainer = emptyViewStub!!.inflate() as ViewGroup
            contentContainer3 = cardContainer!!.findViewById(R.id.empty_list_holder)
            emptyIcon = cardContainer!!.findViewById<View>(R.id.empty_list_image_view) as ImageView?
            emptyTextView = cardContainer!!.findViewById(R.id.empty_list_title)
            emptyActionText = cardContainer!!.findViewById(R.id.empty_list_text)
            clipViewContainer = cardContainer!!.findViewById(R.id.clip_view_container)

            this.contentContainer3!!.setOnTouchListener(FragmentTouchListener(context, this))
        }

        // The layout runnable is posted only while emptyViewPosted is false; this method never
        // sets the flag itself.
        if (!emptyViewPosted) {
            cardContainer!!.post(NoteListLayoutRunnable(this))
        }

        emptyTextView!!.setText(titleId)

        emptyActionText!!.text = text
        // Bottom padding of 120dp; at a density of 2.0 this is 240px.
        val padding: Int = DisplayUtils.dpToPx(120f)
        contentContainer3!!.setPadding(0, 0, 0, padding)
        // The icon is hidden first and shown again only for a non-null drawable in portrait, or in
        // any orientation when alwaysShowEmptyImage is set. A null drawable leaves the icon hidden
        // with its previous image still attached.
        emptyIcon!!.visibility = View.GONE
        if (drawable != null) {
            emptyIcon!!.setImageDrawable(drawable)
            if (alwaysShowEmptyImage || !OrientationUtil.isLandscape(mActivity)) {
                emptyIcon!!.visibility = View.VISIBLE
            }
        }

        this.contentContainer3!!.visibility = View.VISIBLE
    }

    private fun showUnpaidOrderDialog(needCard: Boolean) {
        // Search, picker and drawer screens never show the unpaid-order card. When the query finds
        // no unpaid order, any card already shown is dismissed.
        if (this is SearchResultsListFragment || this is NoteListPickerFragment) {
            return
        }
        if (mActivity != null && mActivity is DrawerNoteListActivity) {
            return
        }

        val result: Pair2<Boolean, UnpaidOrderInfo?> =
            RemindUnpaidCardHelper.Companion.shouldShowUnpaidCard()
        if (!result.first) {
            unpaidHelper!!.getCard().dismiss()
            return
        }

        unpaidHelper!!.showRemindCard(
            this.mActivity,
            result.second,
            needCard
        )
    }

    /**
     * Turns a ListView row index into an item index, or -1 for header and footer rows. For
     * example, with 2 headers, 1 footer and a count of 12, rows 2..10 map to 0..8.
     */
    private fun toListPosition(selection: Int): Int {
        var pos: Int = -1
        val listView: ListView? = listView
        if (listView != null && selection >= listView.headerViewsCount
            && selection < listView.count - listView.footerViewsCount
        ) {
            pos = selection - listView.headerViewsCount
        }
        return pos
    }

    @JvmName("updateScreenTitle")
    internal fun updateScreenTitle(newTitle: String?) {
        LOG.debug("%%%%%%% updateScreenTitle(): set Toolbar title to:" + newTitle, null)
        // Titles are cleared on the fragment, the toolbar and the collapsing toolbar, so only
        // titleView and the header bar show the name. An empty title leaves them all blank and
        // keeps the old titleView text.
        title = ""
        toolbar!!.title = ""
        collapsingToolbar?.title = ""
        if (TextUtils.isEmpty(newTitle)) {
            return
        }
        titleView?.setText(newTitle)
        homeHeaderSelectBar?.setNoteBookName(newTitle!!)
    }

    private fun refreshSkittleVisibility(visibility: Int) {
        if (skittlesController == null) {
            LOG.warn("refreshSkittleVisibility - mSkittles is null; aborting", null)
            return
        }

        // Skittles are shown only on the cooperation space screen; a VISIBLE request on any other
        // screen is handled like GONE.
        if (visibility == View.VISIBLE && isCooperationSpaceScreen()) {
            LOG.debug("refreshSkittleVisibility - setting VISIBLE and sliding in", null)
            setSkittlesState(
                View.VISIBLE,
                if (isListModeActive()) isAccessible else null as Boolean?
            )
            // While swiping, the skittles appear without the slide animation, and the flag is
            // cleared so it affects only one show.
            if (isSwiping) {
                skittlesController!!.setVisibility(View.VISIBLE)
                isSwiping = false
            } else {
                skittlesController!!.slideIn()
            }
        } else {
            LOG.debug("refreshSkittleVisibility - setting GONE and sliding out", null)
            setSkittlesState(View.GONE, null)
            skittlesController!!.slideOut()
        }
    }

    private fun pickDrawable(@DrawableRes lightId: Int, @DrawableRes darkId: Int): Drawable {
        return mActivity.resources.getDrawable(if (AppPrefs.useDarkTheme.value) darkId else lightId)
    }

    private fun updateEmptyImageVisibility() {
        if (cardContainer != null && emptyIcon != null) {
            if (isEmpty && (!OrientationUtil.isLandscape(mActivity) || alwaysShowEmptyImage)) {
                emptyIcon!!.visibility = View.VISIBLE
            } else {
                emptyIcon!!.visibility = View.GONE
            }
        }
    }

    internal fun createNotebookParams(): NotebookQueries.NotebookState {
        val params: NotebookQueries.NotebookState = NotebookQueries.NotebookState()
        // The notebook counts as linked only when it also has a footer, and isLinked decides which
        // of the two guid fields is sent.
        params.isLinked = isLinked && hasFooter
        params.name = notebookName
        params.stack = footerText
        notebookRestrictions?.let { params.restrictions = com.evernote.data.restrictions.NotebookRestrictionsUtil.toInt(it) }
        params.guid = if (isLinked) this.notebookGuid else notebookGuid2
        // With no currentGuid, the value falls back to the intent extra; pendingIntent must then
        // be non-null.
        params.linkedGuid =
            if (currentGuid == null) pendingIntent!!.getStringExtra("ORIGINAL_NOTEBOOK_GUID") else currentGuid

        return params
    }

    private fun getRoomType(scope: Int): ItemType? {
        // The scope argument takes priority; the helper's own scope is checked only when the
        // argument is not 2. A tag type also needs an intent without the TAG_LIST extra; any other
        // case gives null.
        val ret: ItemType? = if (scope == 2) {
            ItemType.NOTEBOOK
        } else if (entityHelperBase!!.getScope() == 1
            && effectiveIntent != null
            && !effectiveIntent!!.hasExtra("TAG_LIST")
        ) {
            ItemType.TAG
        } else if (entityHelperBase!!.getScope() == 5) {
            ItemType.STACK
        } else {
            null
        }

        return ret
    }

    private fun queryStringValue(account: Account2, queryValue: String?): String? {
        // This blocks the calling thread until the value arrives, with null passed as the default.
        return account.noteStoreProvider.getNotebookStackName(queryValue, isLinked)
            .subscribeOn(WorkerSchedulers.io())
            .blockingFirst(null)
    }

    private fun getHeaderHeight(): Int {
        var headerHeight: Int = 0

        // A visible, laid-out container is measured directly. Otherwise the height of the first
        // laid-out row that does not wrap headerView is used, and 0 if no such row exists.
        if (contentContainer!!.visibility == View.VISIBLE && contentContainer!!.height > 0) {
            headerHeight = ViewUtil2.measureHeight(contentContainer)
        } else {
            for (i in 0..listView!!.childCount - 1) {
                val child: View? = listView!!.getChildAt(i)
                if (child == null || child.height <= 0) {
                    continue
                }
                // rows whose first child is the header view are skipped
                val isField: Boolean =
                    (child is ViewGroup
                        && child.childCount != 0
                        && child.getChildAt(0).id == headerView!!.id)

                if (!isField) {
                    headerHeight = listView!!.getChildAt(i).height
                    break
                }
            }
        }

        return headerHeight
    }

    /** The list's query (entityHelperBase), which handleIntent builds from the intent's filter. */
    protected var entityHelper: NoteQueryBuilder? by ::entityHelperBase
    @Volatile
    protected var currentRestrictions: NotebookRestrictions? = null
    protected var isPublishedBusinessNotebook: Boolean = false
    protected var mIsBusinessTag: Boolean = false
    protected var commEngineView: CommEngineEmbeddedView? = null
    protected var contentFrame: FrameLayout? = null
    protected var contentStub: ViewStub? = null
    protected var mIntentHandled: Boolean = false
    protected var mNeedsRefresh: Boolean = true
    /** The view is made (initialized, which createView sets): handleIntent applies an intent only then. */
    protected var isInit: Boolean by ::initialized
    protected var isSearch: Boolean = false
    protected var mCreateShortcut: Boolean = false
    protected var mHideHeader: Boolean = false
    protected var mRefreshEnabled: Boolean = true
    protected var mFirstLoad: Boolean = true

    /**
     * Applies the intent's filter to this list and returns true only when a new query was
     * installed. It returns false when the fragment isn't initialised or has no activity (the
     * intent is kept in pendingIntent) or when the built query equals the current one.
     */
    private fun handleIntent(intent: Intent?): Boolean {
        if (intent != null && isInit && mActivity != null) {
            var filterTitle: String? = (mActivity as EvernoteFragmentActivity).getString(R.string.all_notes)
            var isLinked = false
            var isBusiness = false
            var isLinkedNb: String? = null
            val extras = intent.extras
            // The filter the list was opened with (FILTER_BY, 0 when none); new notes read it.
            launchMode = extras?.getInt("FILTER_BY") ?: 0
            var restrictions: NotebookRestrictions? = null
            infoScreen = null

            // Starts from the session's business state; for notebook lists it is later replaced by
            // the notebook's own business flag, and it feeds setBusiness on the query.
            allowAutoOpen = getAccount().isBusiness()
            val queryBuilder = NoteQueryBuilder(getAccount())
            queryBuilder.setBusiness(allowAutoOpen)

            val action = intent.action
            isSearch = false
            // The action is a single string, so at most one of these two chains sets a search
            // scope.
            if ("android.intent.action.CREATE_SHORTCUT" == action) {
                mCreateShortcut = true
                filterTitle = mActivity.getString(R.string.create_shortcut)
            } else if ("com.obnevio.action.SEARCH_NOTES" == action) {
                isSearch = true
                val query = intent.getStringExtra("query")
                val filterTitle2 = if (TextUtils.isEmpty(query)) "*" else "${query}*"
                currentNotebookName = query
                filterTitle = mActivity.getString(R.string.notes_search, query)
                // Scope 3 is the keyword-search scope; the same value is used for the other search
                // actions below.
                queryBuilder.setScope(3, filterTitle2, null)
            }

            if (Intent.ACTION_SEARCH == action) {
                // do a keyword search
                isSearch = true
                val query = intent.getStringExtra("query")
                // The query is used as a prefix match by appending "*", for example "plan" becomes
                // "plan*".
                val filterTitle2 = intent.getStringExtra("query") + "*"
                currentNotebookName = query
                filterTitle = mActivity.getString(R.string.notes_search, query)
                queryBuilder.setScope(3, filterTitle2, null)
            } else if ("com.evernote.intent.action.VIEW" == action) {
                isSearch = true
                // use the data string as query
                val filterTitle2 = intent.dataString!!
                // Only a data string ending in "*" updates currentNotebookName; otherwise the
                // title is built from the previous value.
                if (filterTitle2.endsWith("*")) {
                    currentNotebookName = filterTitle2.substring(0, filterTitle2.length - 1)
                }
                filterTitle = mActivity.getString(R.string.notes_search, currentNotebookName)
                queryBuilder.setScope(3, filterTitle2, null)
            }

            if (extras != null) {
                var key = extras.getString("KEY")
                var name: String? = extras.getString("NAME")
                isLinkedNb = extras.getString("LINKED_NB")
                // Any non-empty LINKED_NB guid makes this a linked listing.
                isLinked = !TextUtils.isEmpty(isLinkedNb)
                // store the linked notebook restrictions
                val restrictionsInt = extras.getInt("LINKED_NB_RESTRICTIONS", -1)
                if (restrictionsInt != -1) {
                    restrictions = com.evernote.data.restrictions.NotebookRestrictionsUtil.fromInt(restrictionsInt)
                }

                isBusiness = extras.getBoolean("IS_BUSINESS_NB", false)
                mIsBusinessTag = extras.getBoolean("IS_BUSINESS_TAG", false)
                isPublishedBusinessNotebook = extras.getBoolean("IS_BUSINESS_NB_PUBLISHED", false)

                val contentClasses = ContentClass.fromBundleList(extras)
                queryBuilder.setContentClasses(contentClasses)

                queryBuilder.setExtraSelection(extras.getString("LOCATION_FILTER"))

                // The title depends on whether the key is present, not on its value, so a null
                // LOCATION_FILTER still gives a places title.
                if (extras.containsKey("LOCATION_FILTER")) { // filter by location
                    filterTitle = if (!TextUtils.isEmpty(name)) {
                        mActivity.getString(R.string.notes_at, name)
                    } else {
                        mActivity.getString(R.string.notes_with_places)
                    }
                }

                // title used when no better one is known
                val fallbackTitle: String?
                if (extras.containsKey("TAG_LIST")) {
                    // FILTER_BY 10 together with a tag list means the tags belong to linked
                    // notebooks.
                    if (extras.containsKey("FILTER_BY")
                            && extras.getInt("FILTER_BY") == 10) {
                        isLinked = true
                    }
                    val tagList = extras.getString("TAG_LIST")
                    // A single tag with no key becomes the key itself. An empty list, a
                    // comma-separated list such as "a,b", or an existing key is applied as an
                    // extra selection instead.
                    if (TextUtils.isEmpty(tagList) || tagList!!.contains(",") || key != null) {
                        queryBuilder.addSelection(getAccount().getQueryHelper().getTagSelection(tagList, isLinked))
                    } else {
                        key = tagList
                    }
                    // For tag lists the passed NAME only serves as the fallback, so the filter
                    // branches below decide the title.
                    fallbackTitle = name
                    name = null
                } else {
                    fallbackTitle = filterTitle
                }

                // Detailed filter state is logged only in non-public builds.
                if (!Evernote.isOfflineMode()) {
                    LOG.info(StringBuilder("handleIntent()::action=").append(intent.action)
                            .append("key=").append(key).append(" name=").append(name).append(" isLinked=")
                            .append(isLinked).append(" linked NB guid=").append(isLinkedNb).append("::mContentClass=")
                            .append(contentClasses).toString(), null)
                }

                val hasKey = !TextUtils.isEmpty(key)
                // For a notebook filter (2) with a key and no explicit account id, allowAutoOpen
                // ends up equal to isBusiness. The query then follows the notebook's account
                // rather than the session.
                if (hasKey && !intent.hasExtra("EXTRA_ACCOUNT_ID")
                        && extras.getInt("FILTER_BY", -1) == 2) {

                    if (isBusiness && !allowAutoOpen) {
                        allowAutoOpen = true
                    } else if (!isBusiness && allowAutoOpen) {
                        allowAutoOpen = false
                    }
                    queryBuilder.setBusiness(allowAutoOpen)
                }

                if (hasKey || !TextUtils.isEmpty(name) || extras.containsKey("FILTER_BY")) {
                    // getInt returns 0 when FILTER_BY is missing, which is the case when only a
                    // key or name was passed.
                    val requestedFilter = extras.getInt("FILTER_BY")
                    var filterBy = requestedFilter
                    // Requests for which isSectionSort is true become the all-notes type: 7 in a
                    // business session, 0 otherwise.
                    if (isSectionSort(requestedFilter)) {
                        filterBy = if (allowAutoOpen) 7 else 0
                        if (allowAutoOpen) {
                            isLinked = true
                        }
                    }

                    // This tests the requested value rather than filterBy, so the remapping above
                    // cannot hide filter 18.
                    if (requestedFilter == 18 && allowAutoOpen) {
                        queryBuilder.addSelection(getAccount().getQueryHelper().getNotesOwnedBySelection(getAccount().getUserId()))
                        name = mActivity.getString(R.string.my_notes)
                    } else if (filterBy != 1) {
                        if (filterBy == 10) {
                            name = if (!TextUtils.isEmpty(name)) name else fallbackTitle
                            isLinked = true
                        } else if (filterBy == 2) {
                            // Notebook lists get a toolbar menu and a header offset sized for
                            // phone or tablet, and an empty title.
                            updateToolbarWithMenu(true)
                            headerHeight = if (!TabletUtils.isTablet()) {
                                mActivity.getResources().getDimension(R.dimen.notebook_cover_top_margin_phone).toInt()
                            } else {
                                mActivity.getResources().getDimension(R.dimen.notebook_cover_top_margin_tablet).toInt()
                            }
                            name = ""
                        } else if (filterBy == 3) {
                            currentNotebookName = name
                            isSearch = true
                            name = mActivity.getString(R.string.notes_search, name)
                        } else if (filterBy == 9) {
                            currentNotebookName = name
                            isSearch = true
                            name = mActivity.getString(R.string.notes_search, name)
                            isLinked = true
                        } else if (filterBy == 5) {
                            isBusinessStack = extras.getBoolean("IS_BUSINESS_STACK")
                            isLinked = isBusinessStack or isLinked
                        } else if (filterBy == 6) {
                            name = mActivity.getString(R.string.all_linked_notes)
                            isLinked = true
                        } else if (filterBy == 7) {
                            name = mActivity.getString(R.string.all_notes)
                            isBusiness = true
                            isLinked = true
                        } else if (filterBy == 12) {
                            queryBuilder.setStackName(extras.getString("RELATED_EMPHASIZE"))
                            name = fallbackTitle
                        } else if (!isDeleteAction(filterBy)) {
                            if (!TextUtils.isEmpty(name)) { // use the name unless it is the default
                                if (isSectionSort(filterBy)) {
                                    name = mActivity.getString(R.string.all_notes)
                                }
                            } else {
                                name = fallbackTitle
                            }
                        } else {
                            val useBiz = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isBusinessAccount()
                            name = mActivity.getString(if (useBiz) R.string.business_trash else R.string.trash)
                            // 15 is the business trash, which also marks the list as business and
                            // linked.
                            if (filterBy == 15) {
                                isBusiness = true
                                isLinked = true
                            }
                        }
                    } else if (TextUtils.isEmpty(name)) {
                        name = fallbackTitle
                    }
                    // use selected content type in title
                    if (queryBuilder.containsItem(ContentClass.SAMSUNG_SNOTE)) {
                        name = mActivity.getString(R.string.s_notes)
                    } else if (queryBuilder.containsItem(ContentClass.LG_QMEMO)) {
                        name = mActivity.getString(R.string.qmemo_final)
                    }
                    // A linked notebook guid is passed as the scope's third argument; without one
                    // the type, key and linked flag define the query.
                    if (!TextUtils.isEmpty(extras.getString("LINKED_NB"))) {
                        queryBuilder.setScope(filterBy, key, extras.getString("LINKED_NB"))
                    } else {
                        queryBuilder.setTypeAndGuid(filterBy, key, isLinked)
                    }
                    filterTitle = name
                } else { // handle info screen case
                    if (extras.containsKey("INFO_SCREEN")) {
                        infoScreen = extras.getString("INFO_SCREEN")
                        // The info screen uses scope 4 with the key "none" and no title.
                        queryBuilder.setScope(4, "none", null)
                        filterTitle = null
                    } else if (TextUtils.isEmpty(name) && queryBuilder.containsItem(ContentClass.DALTETRO)) {
                        filterTitle = if (extras.getBoolean("IS_PICKER_MODE", false)) {
                            mActivity.getString(R.string.daltetro_select_title)
                        } else {
                            mActivity.getString(R.string.skitches)
                        }
                    } else if (TextUtils.isEmpty(name)) {
                        filterTitle = fallbackTitle
                    } else { // use the name unless it is the default
                        if (isSectionSort(extras.getInt("FILTER_BY"))) {
                            filterTitle = mActivity.getString(R.string.all_notes)
                        } else {
                            filterTitle = name
                        }
                    }
                }

                // show the back-to-work chat tooltip once
                val chatThreadGUID = extras.getLong("ExtraThreadId", -1L)
                if (chatThreadGUID > 0L && getAccount().getAccountInfo().hasWorkChats()) {
                    val orientation = mActivity.getResources().getConfiguration().orientation
                    // The flag is written before the dialog is shown, so it appears at most once.
                    // It is skipped on tablets in landscape.
                    if (!AppPreferences.getBoolean("BACK_TO_WORK_CHAT_FROM_NOTEBOOK_TOOL_TIP_SHOWN", false)
                            && (!(mActivity as EvernoteFragmentActivity).mIsTablet
                                    || orientation != Configuration.ORIENTATION_LANDSCAPE)) {
                        AppPreferences.writeBoolean("BACK_TO_WORK_CHAT_FROM_NOTEBOOK_TOOL_TIP_SHOWN", true)
                        betterShowDialog(2126)
                    }
                }

                val isShareNotebook = extras.getBoolean("fd_share_notebook", false)
                if (isShareNotebook) {
                    // The share dialog is posted 300 ms later rather than opened during intent
                    // handling.
                    uiHandler.postDelayed(NotebookShareDialogRunnable(this), 300L)
                }

                lockState = extras.getInt("LOCKED", LockState.NO_LOCK.value)
                val hasPrivate = extras.getBoolean("SHOW_PRIVATE_MASK")
                // The lock view replaces the menu refresh only in a search view whose private
                // content is locked.
                if (!isNotSearchView() && hasPrivate && lockState == LockState.LOCKED.value) {
                    updateLockView()
                } else {
                    refreshOptionsMenu()
                }
            }

            // These fields are set even when the query turns out unchanged below.
            this.isLinked = isLinked || isBusiness || allowAutoOpen

            homeHeaderSelectBar?.bundle = extras
            updateHeaderLinked(this.isLinked)

            // An equal query keeps the existing list state; nothing from here on is reset.
            if (entityHelper != null && entityHelper == queryBuilder) {
                return false
            }

            pendingIntent = intent
            entityHelper = queryBuilder
            isBusinessNotebook = isBusiness
            notebookRestrictions = restrictions
            notebookGuid = isLinkedNb
            notebookName = null

            // fall back to the default sort where the stored one doesn't apply to this list
            val defaultSort = NoteListCursor.SortOrder.BY_DATE_UPDATED_91
            // The stored sort is reloaded for each new query. Linked lists cannot sort by size,
            // and list mode cannot sort by notebook, so both fall back to recently updated.
            sortOrder = NoteListCursor.SortOrder.load("NoteListFragment", defaultSort)
            val _sortOrder = sortOrder
            if (this.isLinked && _sortOrder == NoteListCursor.SortOrder.BY_NOTE_SIZE) {
                LOG.warn("handleIntentInternal - mIsLinked is true and sorting by size; defauling to sorting by recently updated", null)
                sortOrder = defaultSort
            }
            if (isListModeActive() && sortOrder == NoteListCursor.SortOrder.BY_NOTEBOOK_AZ) {
                LOG.warn("handleIntentInternal - isFilterByNotebooks() true and sorting by Notebook; defauling to sorting by recently updated", null)
                sortOrder = defaultSort
            }

            notebookType = -1
            mNeedsRefresh = true

            // Linked listings always end up with non-null restrictions, using the default when the
            // intent passed none.
            if (this.isLinked && notebookRestrictions == null) {
                notebookRestrictions = com.evernote.data.restrictions.NotebookRestrictionsUtil.defaultRestrictions()
            }
            getNoteListUri()
            updateScreenTitle(filterTitle)

            // offer to add shortcut
            if (isAttachedToActivity && !mHideHeader && !AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.NEW_DRAWER, getAccount())) {
                val firstSync = if (mActivity != null) com.evernote.client.UsnStore.getUsn(getAccount()) == 0 else false
                // Candidates are keyed queries that are in list mode, a stack (5) or a tag (1).
                val showPrompt = entityHelper != null && entityHelper!!.getGuid() != null && (isListModeActive() ||
                        entityHelper!!.getScope() == 5 || entityHelper!!.getScope() == 1)
                var complex = false
                // A comma in a tag key means several tags; no shortcut is offered for that
                // selection.
                if (showPrompt && entityHelper!!.getScope() == 1 && entityHelper!!.getGuid() != null
                        && entityHelper!!.getGuid()!!.contains(",")) {
                    complex = true // complex tag selection
                }
                var hasSyncedThreshold = false
                var syncedNoteCount = 0
                var lastSyncTime = -1L
                if (mActivity != null) {
                    syncedNoteCount = getAccount().info().getNoteCount()
                    // Strictly more than 50 notes: 50 gives no banner, 51 can.
                    hasSyncedThreshold = syncedNoteCount > 50
                    lastSyncTime = getAccount().info().getLastSyncTime()
                }

                // The banner needs a finished first sync, a recorded sync time and a candidate
                // query; otherwise any existing banner is hidden.
                if (!firstSync && showPrompt && !complex && hasSyncedThreshold && lastSyncTime > -1L) {
                    var titleResId = R.string.shortcut_first_launch_title
                    var summaryResId = R.string.shortcut_first_launch_summary

                    val shortcuts = getAccount().getSettingsProvider().getShortcuts()
                    // Accounts that already have shortcuts get the synced variant of the text.
                    if (shortcuts.size > 0) {
                        titleResId = R.string.shortcut_first_launch_synced_title
                        summaryResId = R.string.shortcut_first_launch_synced_summary
                    }

                    // A ViewStub can be inflated only once, so the inflated banner is kept and
                    // reused.
                    if (banner == null) {
                        banner = bannerStub!!.inflate() as EvernoteBanner
                    }

                    banner?.let {
                        it.setTitle(mActivity.getString(titleResId))
                        it.setDescription(mActivity.getString(summaryResId))
                        it.visibility = View.VISIBLE
                    }
                } else {
                    banner?.visibility = View.GONE
                }
            }

            if (isBusinessListing) {
                // record the current account key
                lastAccountKey = getAccount().info().getDefaultBusinessNotebook()

                if (TextUtils.isEmpty(lastAccountKey)) {
                    maybeShowBusinessPrompt(false)
                }
            } else {
                lastAccountKey = null
            }

            updateSkittlesVisibility()
            mIntentHandled = true
            return true
        }
        // remember the intent for later handling
        if (intent != null) {
            pendingIntent = intent
        }
        return false
    }

    private fun updateHeaderLinked(isLinked: Boolean) {
        homeHeaderSelectBar?.linked = isLinked
    }

    private fun openMainFromTablet() {
        // This acts only on a tablet showing a dual-pane layout with at least one pane.
        if (TabletUtils.isTablet() && mActivity is TabletMainActivity
                && (mActivity as TabletMainActivity).getPaneCount() >= 1 && (mActivity as TabletMainActivity).isDualPane()) {
            val intent = Intent(appContext, MainActivity::class.java)
                .putExtra("FRAGMENT_ID", 300)
                .putExtra("GUID", -1)
            handleFragmentAction(null, intent, 0, null)
        }
    }

    /**
     * Cause the menu to change view as appropriate.
     */
    internal fun refreshOptionsMenu() {
        // A detached fragment has no menu to refresh.
        if (isDetached) {
            return
        }
        // A visible guide overlay is hidden whenever the menu changes.
        if (guideOverlay != null && guideOverlay!!.visibility == View.VISIBLE) {
            guideOverlay!!.visibility = View.GONE
        }
        mActivity.invalidateOptionsMenu()
    }

    private fun restoreScrollPosition(intent: Intent?) {
        if (intent != null && intent.hasExtra("SCROLL_POSITION")) {
            val position = intent.getIntExtra("SCROLL_POSITION", 0)
            // The offset defaults to 0, which places the row at the top of the list.
            val scrollTop = intent.getIntExtra("SCROLL_OFFSET_TOP", 0)
            listView!!.setSelectionFromTop(position, scrollTop)
        }
    }

    /**
     * Determine if this listing should be business or not
     */
    private val isBusinessListing: Boolean
        get() {
            // Types 7 and 9 are always business here. Tag (1) and stack (5) are business only when
            // their business flag is set, and nothing is without a business account.
            if (!getAccount().info().isBusinessAccount()) {
                return false
            }
            return (entityHelper != null
                    && (entityHelper!!.getScope() == 7
                    || entityHelper!!.getScope() == 1 && mIsBusinessTag
                    || entityHelper!!.getScope() == 5 && isBusinessStack
                        || entityHelper!!.getScope() == 9))
        }

    /**
     * Shows or hides the skittles button; it is only shown for the default list
     * outside of tutorials and when no cards are shown.
     */
    private fun updateFabVisibility(showSkittlesOnLaunch: Boolean, forceShowSkittles: Boolean) {
        // The button shows only outside a business session, for the default list or no query, with
        // tutorials enabled but not running, and with no cards.
        val show = !allowAutoOpen && (entityHelper == null || entityHelper!!.getScope() == 0) && !TutorialManager.isTutorialDisabled() && !TutorialManager.isInTutorial() && !(cardChildViews > 0)
        refreshSkittleVisibility(if ((showSkittlesOnLaunch and show) || forceShowSkittles) View.VISIBLE else View.GONE)
    }
    protected var selectionHelper: ViewOptionsDialogs.ViewOptionAdapter? = null
    protected var listLoaded = false
    /**
     * Keys are list positions and values are note guids; the positions only hold while the list is
     * unchanged.
     */
    @JvmField
    internal var selectedNotes = HashMap<Int, String>()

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
                        EventTracker.trackEvent(
                            "privacy_lock",
                            "click",
                            "privacy_lock_settings",
                            null,
                            mapOf(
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
                        pop.findViewById<View>(R.id.tv_cancel_the_notebook_privacy_lock).setOnClickListener(PrivateLockCancelListener(this@NoteListFragment, popWindow))
                        pop.findViewById<View>(R.id.tv_forgot_password).setOnClickListener(ForgetPasswordClickListener(this@NoteListFragment, popWindow))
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
                        PrivateLockManager.showPasswordVerifyDialog(childFragmentManager, entityHelperBase!!.getGuid(),
                            (object: ResultCallback<Any?, Any?> {
                                override fun invoke(o2: Any?): Any? {
                                    // The callback is expected to deliver a Boolean, and only true
                                    // refreshes the menu.
                                    if (o2 as Boolean) {
                                        refreshOptionsMenu()
                                    }
                                    return null
                                }
                            })::invoke)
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
        return manager.isInTutorial() && currentTutorial != null && currentTutorial.getType() === TutorialManager.TutorialType.FIRST_LAUNCH_SKITTLE
    }

    private val isAccessible: Boolean
        get() = !isLinked || (notebookRestrictions)?.isNoCreateNotes != true

    private fun toggleMultiSelect(position: Int, view: View?) {
        if (view == null) {
            LOG.verbose("addMultiSelectPosition - view is null", null)
        }

        if (selectedNotes.containsKey(position)) {
            LOG.debug("multiselect map contains key = " + position, null)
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

            LOG.debug("adding to multiselect map key = " + position, null)
            val note_guid = noteListAdapter!!.getString(position, 0)
            // In search results, a user failing the paywall or service-level check can still
            // select a note, but only if its group is found and not restricted. A null or
            // restricted group is skipped silently, while the title still refreshes.
            if (this is SearchResultsListFragment) {
                var canTakeNote: Boolean = true

                if (com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount()) {
                    canTakeNote = AiPayWallHelper.shouldShowDeepSearchPayWall()
                } else {
                    if (AccountUtils.accountManager().getCurrentAccount().info().getServiceLevel().value < ServiceLevel.PREMIUM.value) {
                        canTakeNote = false
                    }
                }

                if (canTakeNote) {
                    this.selectedNotes[position] = note_guid
                } else {
                    val groupIndex = this.listAdapter!!.getGroupIndex(position)
                    val note = this.listAdapter!!.getGroupInfo(groupIndex)
                    if (note != null && note.ascending == false) {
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
            entityHelperBase!!.getScope() == 7
        ) {
            com.obnevio.privatelock.util.isPrivateLockEnabled()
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
            if (noteListAdapter!!.getString(pos, 0) == null) {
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

    private fun setReminder(timeMillis: Long, noteGuid: String?, notebookGuid: String?) {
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
                    setProgressWhenFocused(true)
                    ReminderAsyncTask(
                        Evernote.getAppContext(), account, noteGuid, notebookGuid,
                        ReminderAddCallback(this, time, false)
                    ).setReminderDate(time, true, true, false)
                } catch (e: Exception) {
                    setProgressWhenFocused(false)
                    ToastUtils.show(R.string.operation_failed, 1, 0)
                    LOG.error("reminder could not be added:", e)
                }
            }
        } else {
            uiHandler.post {
                EventTracker.trackEvent(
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
        listAdapter?.setLoading(enabled)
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
        MoveNotePreCheckAsyncTask(
            this, sourceAccount, dest, noteListAdapter,
            selectedNotes,
            hasPayload, notebookGuid, notebookTitle, destinationIsLinked,
            MoveNotesCallback(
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
            destPersonal.getDefaultBusinessNotebook()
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
        if (isListModeActive()) {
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
        val workspaceNotebookGuid = currentGuid
        if (isBusinessNotebook && workspaceNotebookGuid != null) {
            account.workspaceDao().getLatestStatus(workspaceNotebookGuid)
                .observeOn(UiSchedulers.mainThread())
                .subscribe(object : ResultHandler<com.evernote.database.dao.WorkspaceDataObject?, Throwable?> {
                    override fun accept(workspace: com.evernote.database.dao.WorkspaceDataObject?, t2: Throwable?) {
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
        emptyView!!.setOnClickListener(NoteListIntentClickListener(this))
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

        headerView!!.visibility = if (hideHeader) View.GONE else View.VISIBLE
        updateHeaderVisibility()

        StatusBarUtils.updateShadow(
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

    protected open fun resetActionMode() {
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
        isHelperActive() -> if (!isEmpty) R.menu.notelist_inactive_activity else -1

        isListModeActive() -> {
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
    internal fun endMultiSelect(informActivity: Boolean) {
        if (informActivity) {
            if (!ThreadHelper.isMainThread()) {
                uiHandler.post { endMultiSelect(false) }
            }
        }

        if (selectedNotes.size != 0 || isActionModeActive()) {
            LOG.debug("endMultiSelectNoteActionMode - called", null)
            selectedNotes.clear()
            menuItemOne = null
            menuItem = null

            if (listAdapter != null) {
                listAdapter!!.setInteractive(false)
                // Passing the now empty values makes the adapter drop its highlights.
                listAdapter!!.setCheckedItems(selectedNotes.values)
                getNoteCount()
                if (context is MainActivity) {
                    (context as MainActivity).clearMenuContainer()
                }
            }

            resetActionMode()
            if (mActivity is MainActivity) {
                (mActivity as MainActivity).clearMenuContainer()
            }
        }
    }

    /**
     * Requires listAdapter to be non-null. Selected notes take precedence over reminders for the
     * title. Deselecting the last item ends multi-select.
     */
    internal fun updateActionModeTitle() {
        listAdapter!!.setSelection(multiSelectReminderMap.values)
        listAdapter!!.setCheckedItems(selectedNotes.values)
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
    override fun getProgressEndOffset(): Int {
            val tbHeight =
                mActivity.resources.getDimension(R.dimen.standard_toolbar_height).toInt()
            val visibleHeight = getHeaderHeight()
            if (isListModeActive()) {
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
        return if (!flag && !isHelperActive() && !isPrivateLockEnabled && !isActionModeActive()) java.lang.Boolean.TRUE else java.lang.Boolean.FALSE
    }

    /**
     * Clears only the reminder selection; selectedNotes is left as it is.
     */
    protected fun clearSelectedNotebooks() {
        multiSelectReminderMap.clear()
        if (listAdapter != null) {
            listAdapter!!.setSelection(multiSelectReminderMap.values)
            getNoteCount()
        }
        resetActionMode()
    }

    open fun clearCaches() {
        MessageManager.getInstance().refreshCards(false)

        // The sync calls run in this order on a new background thread, while the message refresh
        // above runs on the caller's thread.
        Thread(Runnable {
            app.marketing.PromotionManager.refreshAndSaveMarketingCard(account)
            app.marketing.PromotionManager.refreshAndSaveCard(account)
            CouponPromotionController.refreshAndSavePromotion()
        }).start()
    }

    override fun needsMigrationCheck(): Boolean {
        // True when there is no entity helper or its filter type is 0.
        return entityHelperBase == null || entityHelperBase!!.getScope() == 0
    }

    internal var fragmentComponent: FragmentComponent? = null

    protected var listHeaderView: View? = null

    protected var emptyContentContainer: ViewGroup? = null

    protected var optionsMenuItem: MenuItem? = null


    protected var checkingLinked = false

    protected var headerItemCount = 0

    protected var extraHeaderItemCount = 0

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
                        val cardView = clipperHelper!!.cardView
                        val emptyContainer = clipViewContainer
                        // An empty list hosts the card in the clip container when one exists.
                        // Otherwise the action container is used.
                        if (isEmpty && emptyContainer != null) {
                            LOG.info("RemindClipperChecker showRemindClipperCard empty view ", null)
                            clipperHelper!!.setContainer(emptyContainer)
                        } else {
                            LOG.info("RemindClipperChecker showRemindClipperCard list view ", null)
                            clipperHelper!!.setContainer(actionContainer!!)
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

    protected open fun refreshScrollHeader() {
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
                val groupInfo: NoteListCursor.Group2? = listAdapter!!.getGroupInfo(groupPosition)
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
        if (!fTut || TutorialManager.currentTutorialStep == Tutorial.TutorialStepId.SKITTLE_SUCCESS) {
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
        updateFabVisibility(isEmpty, false)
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
            ReminderAsyncTask(Evernote.getAppContext(), account, selected, linkedGuid, object : TaskCallback<Any?> {
                override fun onPreExecute() {
                    if (!isAttachedToActivity) {
                        return
                    }
                    setProgressWhenFocused(false)
                    ToastUtils.show(R.string.operation_failed, 1, 0)
                }

                override fun onPostExecute(e: Exception?, o: Any?) {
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
    open val currentNotebookGuid: String?
        get() = if (isListModeActive()) {
            // The selection helper must be set whenever list mode is active.
            entityHelperBase!!.guid
        } else null

    /** The intent the list shows: the one handed to it (pendingIntent), else the activity's own. */
    internal val effectiveIntent: Intent?
        get() = pendingIntent ?: mActivity?.intent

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
        backgroundExecutor!!.submit(Runnable {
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
            val searchMenuItem = toolbar!!.menu.findItem(R.id.search)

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
        refreshScrollHeader()
    }

    override fun setPendingIntent(intent: Intent?): Boolean {
        pendingIntent = intent
        mHandler.post(MigrationCheckRunnable())

        titleView?.let { view ->
            if (mActivity is MainActivity) {
                val drawable: Drawable
                // An empty session token selects the note-list icon. Otherwise the notebook-list
                // icon is used. setCompoundDrawables draws using each drawable's bounds, so bounds
                // are set first.
                if (TextUtils.isEmpty(SessionHolder.sessionToken)) {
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
        val accountChanged = allowAutoOpen != account.isBusiness()

        return if (handleIntent(intent)) {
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
        if (selectionHelper != null && isDeleteAction(selectionHelper.scope)) {
            return
        }
        // Selection is keyed by list position and toggled: a present position is removed, and an
        // absent one is added with the string in column 0 of that row.
        if (multiSelectReminderMap.containsKey(position)) {
            multiSelectReminderMap.remove(position)
        } else {
            multiSelectReminderMap.put(position, noteListAdapter!!.getString(position, 0))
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
        this.handleNewNoteClick(mActivity, null, false, Skittle.TEXT)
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

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        super.onMultiWindowModeChanged(isInMultiWindowMode)
        // Views are refreshed after the base class has applied the new state.
        refreshViews()
    }
    internal var mbExited: Boolean = false
    /**
     * Presence of a guid marks its note as pending; the Boolean value is never read here.
     */
    protected var mPendingActionMap: MutableMap<String, Boolean> = HashMap<String, Boolean>()
    protected var mbContentLoaded: Boolean = false
    protected var mbAlwaysShowEmptyImage: Boolean = false
    protected var mIntent: Intent? = null
    protected var mbRefreshInvoked: Boolean = false
    protected var mbContextMenuEnabled = true
    protected var mReminderRequested: Boolean = false
    protected var mbRefreshing: Boolean = false

    @NonNull
    protected var reminderFilter: NotificationLevel = NotificationLevel.NONE

    protected var mbNeedsRefresh = true
    protected var mbLoading: Boolean = false
    protected var mbRefreshPending: Boolean = false

    @UiThread
    protected open fun setEmptyMode(emptyMode: Boolean) {
        LOG.debug("setEmptyMode(): isEmpty:$emptyMode", null)
        isEmpty = emptyMode
        if (emptyMode) {
            setFloatingHeaderVisibility(View.GONE)
            if (isHelperActive()) {
                // A ViewStub inflates only once, so the null check on cardContainer keeps a second
                // empty state from inflating it again.
                if (cardContainer == null) {
                    //not inflated
                    emptyViewStub!!.layoutResource = R.layout.empty_list_deleted_layout
                    cardContainer = emptyViewStub!!.inflate() as ViewGroup
                    emptyIcon = cardContainer!!.findViewById<ImageView>(R.id.empty_trash_image)
                    updateEmptyImageVisibility()
                }
                cardContainer!!.visibility = View.VISIBLE
                // Returning here skips the header bar visibility update at the end, so it keeps
                // whatever visibility it had.
                return
            }
            val filter = pendingIntent
            val bun = filter?.extras
            // getInt returns 0 when FILTER_BY is absent, so only an explicit 1 takes the tag
            // branch.
            val isTagFilter = bun != null && bun.getInt("FILTER_BY") == 1
            var emptyMessage: String? = null

            if (infoScreen != null && infoScreen == "INFO_SCREEN_LINKEDNB") {
                showEmptyView(null, R.string.help_no_linked_notebook_selected_title,
                        mActivity.getString(R.string.help_no_linked_notebook_selected_text))
            } else if (mbRefreshing) {
                showEmptyView(null, R.string.help_no_notes_search_title,
                        mActivity.getString(R.string.help_no_notes_search_text))
            } else if (isTagFilter) {
                val tagName = bun!!.getString("NAME")
                val tagListBuilder = StringBuilder()
                if (!TextUtils.isEmpty(tagName)) {
                    // Splitting on ", " and dropping trailing empty pieces means "Work, " yields
                    // one name; a value made only of separators yields none and leaves
                    // emptyMessage null.
                    val tagNameArray = tagName!!.split(", ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    if (tagNameArray.size == 1) {
                        tagListBuilder.append(tagNameArray[0])
                        emptyMessage = mActivity.getString(R.string.help_no_notes_tags_text_single,
                                tagListBuilder.toString())
                    } else if (tagNameArray.size > 1) {
                        // Joins every name but the last with ", ", and the last goes in as a
                        // separate argument. For "Work, Home, Travel" the arguments are "Work,
                        // Home" and "Travel".
                        var uuu = 0
                        while (uuu < tagNameArray.size - 1) {
                            tagListBuilder.append(tagNameArray[uuu])
                            if (uuu < tagNameArray.size - 2) {
                                tagListBuilder.append(", ")
                            }
                            uuu++
                        }
                        emptyMessage = mActivity.getString(R.string.help_no_notes_tags_text_multiple,
                                tagListBuilder.toString(),
                                tagNameArray[tagNameArray.size - 1])
                    }
                }
                showEmptyView(pickDrawable(R.drawable.redesign_vd_empty_tags_image, R.drawable.redesign_vd_empty_tags_image),
                        R.string.help_no_notes_tags_title, emptyMessage)
            } else if (entityHelperBase!!.containsItem(ContentClass.DALTETRO)) {
                //empty daltetro notebook
                emptyPickerView!!.setText(R.string.daltetro_no_notes)
                emptyPickerView!!.visibility = View.VISIBLE
                // This branch shows only the picker text and hides the card container instead of
                // calling showEmptyView.
                cardContainer?.visibility = View.GONE
            } else {
                when (entityHelperBase!!.scope) {
                    1 -> {
                        val tagName = bun!!.getString("NAME")
                        val tagMessage = if (!TextUtils.isEmpty(tagName))
                            mActivity.getString(R.string.help_no_notes_tags_text_single, tagName) else ""
                        showEmptyView(pickDrawable(R.drawable.redesign_vd_empty_tags_image, R.drawable.redesign_vd_empty_tags_image),
                                R.string.help_no_notes_tags_title, tagMessage)
                    }
                    2, 5 -> showEmptyState()
                    else -> {
                        val drawable = mActivity.resources.getDrawable(R.drawable.empty_note_list_for_home)
                        showEmptyView(drawable, R.string.help_getting_started_title,
                                mActivity.getString(R.string.help_getting_started_text))

                        if (contentContainer3 != null) {
                            contentContainer3!!.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    val manager = TutorialManager
                                    val step = manager.currentTutorialStepImpl
                                    val tutorial = manager.currentTutorial
                                    if (tutorial != null
                                            && step != null
                                            && step.getStepId() == Tutorial.TutorialStepId.SKITTLE_CLICK_PLUS
                                            && step.getState() == Tutorial.TutorialStep.TaskState.FAILURE) {
                                        // A failed SKITTLE_CLICK_PLUS step is retried on tap. Any
                                        // other tap records the feature and shows the skittles.
                                        tutorial.retryStep(this@NoteListFragment)
                                    } else {
                                        TutorialCards.updateFeatureUsed(mActivity,
                                                TutorialCards.Feature.NEW_NOTE_FROM_PLUS,
                                                false)
                                        updateFabVisibility(true, true)
                                    }
                                }
                            })
                        }
                    }
                }
            }

            if (cardContainer != null) {
                cardContainer!!.visibility = View.VISIBLE
                (cardContainer!!.layoutParams as RelativeLayout.LayoutParams).apply {
                    bottomMargin = 0
                    topMargin = 0
                    rightMargin = 0
                    leftMargin = 0
                }
            }
        } else {
            cardContainer?.let {
                it.visibility = View.GONE
                // Clearing the click listener stops a tap on the hidden container from running the
                // empty-state tutorial action.
                cardContainer!!.setOnClickListener(null)
            }
            emptyPickerView?.let {
                it.visibility = View.GONE
            }
        }
        homeHeaderSelectBar?.let {
            // The header bar is hidden in empty mode and shown otherwise, but only when it exists.
            homeHeaderSelectBar!!.visibility = if (emptyMode) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }

    /** Open the search activity, using the current context if supported.  */
    override fun openSearch() {
        val searchIntent = Intent()
        // LINKED_NB is copied even when absent. pendingIntent must be non-null here or this
        // throws.
        searchIntent.putExtra("LINKED_NB", pendingIntent!!.getStringExtra("LINKED_NB"))
        if (!TextUtils.isEmpty(notebookGuid2)) {
            searchIntent.putExtra("NB_GUID", notebookGuid2)
        }
        val helper = entityHelperBase
        if (helper != null) {
            // Scope 1 maps to search context 2 and scope 2 to context 1. Other scopes send no
            // context, only the notebook extras.
            when (helper.scope) {
                1 -> {
                    searchIntent.putExtra("SEARCH_CONTEXT", 2)
                    searchIntent.putExtra("SEARCH_CONTEXT_QUERY", pendingIntent!!.getStringExtra("NAME"))
                }
                2 -> {
                    searchIntent.putExtra("SEARCH_CONTEXT", 1)
                    searchIntent.putExtra("SEARCH_CONTEXT_QUERY", pendingIntent!!.getStringExtra("NAME"))
                }
            }
        }
        searchIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        searchIntent.setClass(mActivity, SearchActivity::class.java)
        mActivity.startActivity(searchIntent)
    }

    internal open fun setNoteListAdapter(adapter: NoteListCursor?) {
        noteListAdapter = adapter
        // Deferred work waits until a non-null adapter is set; a null adapter triggers neither the
        // help queue nor pendingAction.
        if (noteListAdapter != null && helpHandle != null) {
            helpHandle!!.submit(null)
        }
        if (noteListAdapter != null && pendingAction != null) {
            pendingAction!!.run()
        }
    }

    override fun handleSyncEvent(context: Context?, intent: Intent?): Boolean {
        requireNotNull(intent)
        LOG.debug("handleSyncEvent()::start::mbExited=" + mbExited + " action=" + intent.action, null)
        // Ignore broadcasts once the fragment has exited or while there is no list adapter
        if (mbExited || listAdapter == null) {
            return false
        }
        // The screen title is cleared on every broadcast handled past the exit check.
        updateScreenTitle("")
        val action = intent.action
        if ("com.obnevio.action.NOTEBOOK_UPDATED".equals(action)) {
            if (isListModeActive()
                    && (notebookGuid2 != null || notebookGuid != null)) {
                this.refreshForAccountChange()
            }
            return true
        }

        if ("com.obnevio.action.SAVE_NOTE_DONE".equals(action)
                && getAccount().info().hasOneClickSetPasswordUrl()
                && noteListAdapter!!.count == 4
                && !TutorialManager.isInTutorial()) {
            // Mode 1 is sent when a password already exists, mode 2 when none does.
            val mode = if (getAccount().info().getPassword() != null) 1 else 2
            val bundle = Bundle()
            bundle.putInt("mode", mode)
            val fragment = SetPasswordDialogFragment()
            fragment.arguments = bundle
            (mActivity as EvernoteFragmentActivity).showDialogFragment(fragment)
        }

        var isListChanged = false
        if ("com.obnevio.action.THUMBNAIL_DONE".equals(action) || "com.obnevio.action.SAVE_NOTE_DONE".equals(action)) {
            val noteGuid = intent.getStringExtra("note_guid")
            // Without a note guid the whole list is refreshed. A guid found in mPendingActionMap
            // is skipped whatever value it maps to.
            if (TextUtils.isEmpty(noteGuid)) {//no guid info
                this.refreshForAccountChange()
                return true
            } else if (mPendingActionMap[noteGuid] != null) { //in pending state
                return true
            }
            isListChanged = listAdapter!!.dispatchAction(noteGuid, intent)
        } else if ("com.obnevio.action.NOTEBOOK_LOCAL_UPDATED".equals(action)) {
            val guid = intent.getStringExtra("guid")
            if (null != mActivity) {
                val defaultNotebookGuid = getAccount().info().defaultNotebookGuid()
                if (defaultNotebookGuid != null && defaultNotebookGuid == guid) {
                    headerText = intent.getStringExtra("name")
                    // Posted to the UI thread because this handler may run elsewhere. The attach
                    // check covers the fragment leaving before the runnable executes.
                    mActivity.runOnUiThread(object : Runnable {
                        override fun run() {
                            if (isAttachedToActivity()) {
                                listAdapter!!.notifyDataSetChanged()
                                getNoteCount()
                                if (footerView != null) {
                                }
                            }
                        }
                    })
                }
            }
            return true
        } else if ("com.obnevio.action.CHUNK_DONE".equals(action)) {
            mbNeedsRefresh = true
            if (isBusinessListing && null != mActivity) {
                lastAccountKey = getAccount().info().getDefaultBusinessNotebook()
            }
            // An immediate refresh happens only in lifecycle state 2. Otherwise accountChanged
            // records that one is owed.
            if (lifecycleState == 2) {
                this.refreshForAccountChange()
            } else {
                accountChanged = true
            }
            return true
        } else if ("com.obnevio.action.CONTENT_DONE".equals(action)
                || "com.obnevio.action.ACTION_SNIPPET_UPDATED".equals(action)) {
            val guid = intent.getStringExtra("guid")
            isListChanged = listAdapter!!.dispatchAction(guid, intent)
        } else if ("com.obnevio.action.NOTE_UPLOADED" == action) {
            val guid = intent.getStringExtra("guid")
            TalkAiSyncStateDispatcher.dispatchNoteSync(guid, true)
            this.refreshForAccountChange()
            return true
        } else if ("com.obnevio.action.LOGOUT_DONE.V2" == action) {
            this.headerText = null
            val defaultListIntent = Intent().apply {
                setClass(mActivity.applicationContext, NoteListFragment::class.java)
                putExtra("FILTER_BY", 8)
            }

            // After logout the pending intent is reset to the FILTER_BY 8 list, and the header
            // text is cleared.
            setPendingIntent(defaultListIntent)
            return true
        } else if ("com.obnevio.action.NOTEBOOK_UPLOADED" == action) {
            LOG.info("tttttttt handleSyncEvent(): call onGuidUpdated", null)
            this.onGuidUpdated(intent.getStringExtra("old_notebook_guid"),
                    intent.getStringExtra("notebook_guid"))
            return true
        } else if ("com.obnevio.action.NOTEBOOK_LOCAL_DELETED" == action) {
            if (isListModeActive()) {
                val extras = intent.extras
                var deletedList: List<String?>? = null
                if (extras != null) {
                    // bulk delete notebooks
                    if (extras.containsKey("notebook_guids")) {
                        deletedList = extras.getStringArrayList("notebook_guids")
                    } else if (extras.containsKey("notebook_guid")) {
                        // A single deleted guid is wrapped in a list so the bulk and single cases
                        // share one membership check.
                        val list = ArrayList<String?>()
                        list.add(extras.getString("notebook_guid"))
                        deletedList = list
                    }
                }
                deletedList?.let {
                    // Only deleting the notebook this list shows clears the session token and
                    // posts the home intent.
                    if (it.contains(entityHelperBase!!.guid)) {
                        SessionHolder.clearSessionToken()
                        val homeRxBusBean = HomeRxBusBean()
                        homeRxBusBean.intent = FeatureFlags.getLaunchIntent(getContext())
                        AppEventBus.getDefault().post(homeRxBusBean)
                        return true
                    }
                }
            }
        } else if ("com.obnevio.action.SHORTCUTS_UPDATED" == action) {
            uiHandler.sendEmptyMessage(7)
            return true
        } else if ("com.obnevio.action.SUBSCRIPTIONS_UPDATED" == action) {
            if (notebookGuid != null) {
                val newFilter: NotificationLevel?
                val guidList = intent.getStringArrayListExtra("no_subscription_guids")
                // Precedence: no_subscription wins over subscription, which wins over email
                // subscription. With no match the current filter is kept.
                if (guidList != null && guidList.contains(notebookGuid)) {
                    newFilter = NotificationLevel.NONE
                } else {
                    var subscribed = intent.getStringArrayListExtra("subscription_guids")
                    if (subscribed != null && subscribed.contains(notebookGuid)) {
                        newFilter = NotificationLevel.NOTIFICATION
                    } else {
                        subscribed = intent.getStringArrayListExtra("email_subscription_guids")
                        if (subscribed != null && subscribed.contains(notebookGuid)) {
                            newFilter = NotificationLevel.EMAIL_AND_NOTIFICATION
                        } else {
                            newFilter = null
                        }
                    }
                }
                if (newFilter != null) {
                    reminderFilter = newFilter
                }
                hideEmptyStateView()
            }
        } else if ("com.obnevio.action.MESSAGE_SYNC_DONE" == action
                || "com.obnevio.action.THREAD_STATE_UPDATED" == action) {
            if (null != badge) {
                badge!!.refreshUnreadCount()
            }
        } else if ("com.obnevio.action.SYNC_DONE" == action) {
            onSyncFinished(intent.getStringExtra("message"))
        } else if ("com.obnevio.action.ACTION_TAG_RENAME_DONE" == action) {
            val helper = entityHelperBase
            if (helper != null && helper.matchesNotebook(intent.getStringExtra("guid"))) {
                val oldName = title
                //new tag name
                val tagName = intent.getStringExtra("EXTRA_TAG_NAME")
                updateScreenTitle(tagName)
                //keep the new tag name in the intent
                pendingIntent!!.putExtra("NAME", tagName)
                // The adapter filter is renamed only when viewOptions includes the tag option; the
                // title and NAME extra update regardless.
                if (WidgetViewOptionsHelper.hasTagOption(viewOptions)) {
                    listAdapter!!.replaceFilter(oldName, tagName)
                    getNoteCount()
                }
            }
        } else if ("com.obnevio.action.TAG_DELETED" == action) {
            if (entityHelperBase!!.matchesNotebook(intent.getStringExtra("guid"))) {
                finishActivity()
            }
        } else if ("com.obnevio.action.NOTE_UPDATED_INTERNAL" == action) {
            val guid = intent.getStringExtra("guid")
            isListChanged = listAdapter != null
                    && listAdapter!!.dispatchAction(guid, intent)
        }
        // deal with sync done
        if (isSyncCompletionIntent(intent)) {
            if (intent.hasExtra("EXTRA_EMPTY_TRASH_COUNT")) {
                // Defaulting to -1 means a missing count never shows the toast, and neither does
                // zero.
                val countExpunged = intent.getIntExtra("EXTRA_EMPTY_TRASH_COUNT", -1)
                if (countExpunged > 0) {
                    ToastUtils.show(plurals!!.format(
                            R.string.plural_notes_expunged,
                            "N", countExpunged.toString()
                    ), 0)
                    // A landscape tablet with the note pane shown also clears the open note, since
                    // it may have been expunged.
                    if (isLockedStateMatching()
                            && ViewUtil2.isLandscape(mActivity)
                            && TabletUtils.isTablet()) {
                        val mainFragment = mActivity.getMainFragment()
                        if (mainFragment is SingleNoteFragment) {
                            mainFragment.onNotesExpunged(null, true)
                        }
                    }
                }
            }
            if (intent.hasExtra("usn")) {
                val usn = intent.getIntExtra("usn", -1)
                // A missing usn reads as -1 and always refreshes. Otherwise the list refreshes
                // only when usn differs from the stored value. With 120 stored, 120 skips the
                // refresh and 121 refreshes and stores 121.
                if (usn == -1 || usn != scrollOffset) {
                    this.refreshForAccountChange()
                }
                scrollOffset = usn
            } else {
                this.refreshForAccountChange()
            }
            onSyncFinished(intent.getStringExtra("message"))
        }
        if ("com.obnevio.action.ACTION_EMPTY_TRASH" == action) {
            this.refreshForAccountChange()
            return true
        }

        // Repeated note changes are coalesced: any queued message 100 is dropped and one is
        // re-posted 500 ms out, so a burst yields a single refresh. While loading, only the
        // pending flag is set.
        if (isListChanged) {
            // Schedule a refresh to reflect the updated note objects
            if (mbLoading) {
                mbRefreshPending = true
            } else {
                mbRefreshPending = false
                uiHandler.removeMessages(100)
                uiHandler.sendEmptyMessageDelayed(100, 500L)
            }
            // Only SAVE_NOTE_DONE continues past this point to the refresh scheduling below; every
            // other list change stops here.
            if (!"com.obnevio.action.SAVE_NOTE_DONE".equals(action)) {
                return false
            }
        }
        var isNoteUploaded = "com.obnevio.action.CHUNK_DONE".equals(action)
        if (isNoteUploaded) {
            val linkedNbGuid = if (pendingIntent != null) pendingIntent!!.getStringExtra("LINKED_NB") else null
            val newLinkedNbGuid = intent.extras!!.getString("linked_notebook_guid")
            // True when both linked notebook guids are null or both are equal. A null pending guid
            // against a non-null uploaded guid gives false.
            isNoteUploaded = linkedNbGuid == null && newLinkedNbGuid == null || linkedNbGuid?.equals(newLinkedNbGuid) == true
        }
        if ("com.obnevio.action.SEARCH_RESULT_RECEIVED".equals(action)) {
            // Handle only search results specific for this view
            val resultsQuery = intent.getStringExtra("SEARCH_QUERY")
            val searchKey = if (pendingIntent != null) pendingIntent!!.getStringExtra("KEY")
            else mActivity.intent.getStringExtra("KEY")
            // Results are applied only when the query equals this view's KEY. An empty query or
            // key drops them.
            if (TextUtils.isEmpty(resultsQuery) || TextUtils.isEmpty(searchKey)
                    || !resultsQuery.equals(searchKey)) {
                return false
            }
        }
        // && binds tighter than ||, so isNoteUploaded only qualifies CHUNK_DONE and the note_type
        // test only qualifies NOTE_UPLOADED. SEARCH_RESULT_RECEIVED and SAVE_NOTE_DONE pass
        // unconditionally.
        if ("com.obnevio.action.SEARCH_RESULT_RECEIVED".equals(action)
                || "com.obnevio.action.CHUNK_DONE".equals(action) && isNoteUploaded
                || "com.obnevio.action.SAVE_NOTE_DONE".equals(action)
                || "com.obnevio.action.NOTE_UPLOADED".equals(action)
                && intent.getIntExtra("note_type", 2) == 1) {
            // A load in progress defers the refresh through accountChanged.
            if (mbLoading) {
                accountChanged = true
            } else {
                accountChanged = false
                LOG.info("refresh()", null)
                // Removing queued message 5 before scheduling keeps rapid events from stacking
                // refreshes.
                uiHandler.removeMessages(5)
                scheduleRefresh(0, 500L, false)
            }
        }
        return false
    }

    open fun setFastScrollEnabled(enabled: Boolean) {
        if (listView != null) {
            listView!!.isFastScrollEnabled = enabled
        }
    }

    override fun onQuerySubmitted(remindedId: String?) {
        // Removing an absent or null id leaves the map unchanged.
        reminderDoneStates.remove(remindedId)
    }
    @JvmField
    protected var noteIndexResolver: IndexResolver? = null
    private var hasPrivateLock = false

    /**
     * Bound to the main looper, so handled messages run on the UI thread whatever thread posts
     * them.
     */
    @JvmField
    var handler: Handler = NoteListHandler(this, Looper.getMainLooper())

    /**
     * Handles the "new note" click.
     */
    fun handleNewNoteClick(activity: Activity?, view: View?, isDraft: Boolean, skittle: Skittle?) {
        LOG.info("handleNewNoteClick() - $skittle", null)
        if (skittle != null && activity != null) {
            val intent = Intent()
            // The first click after this flag is set only shows the business prompt and clears the
            // flag. It creates no note, so only the next click goes on to the create intent.
            if (disableDefaultBizNbPrompt) {
                Tracker.trackEvent("internal_android_click", "NoteListFragment", "addBusinessNoteDefaultNoteSetup", 0L)
                disableDefaultBizNbPrompt = false
                maybeShowBusinessPrompt(true)
                return
            }
            // True only for scope 1 with no business tag. A linked fragment under that filter then
            // takes the personal-notebook path below.
            val bFilterIsLinkedNB = if (entityHelperBase == null) false else 1 == entityHelperBase!!
                    .getScope() && !isBusinessTag
            if (!isLinked || bFilterIsLinkedNB) {
                if (isListModeActive()) {
                    intent.putExtra("NOTEBOOK_GUID", currentNotebookGuid)
                    intent.putExtra("EXTRA_IS_DEFAULT_NOTEBOOK", false)
                }
            } else {
                var linkedNotebookGuid: String? = null
                var usePersonalNotebookGuid = true
                var isDefaultNotebook = true
                // lastAccountKey wins over notebookRestrictions. isDefaultNotebook stays true
                // unless the notebookRestrictions branch runs while list mode is active.
                if (lastAccountKey != null) {
                    if ((linkedNotebookModel)?.isNoCreateNotes != true) {
                        linkedNotebookGuid = lastAccountKey
                        usePersonalNotebookGuid = false
                    }
                } else if ((notebookRestrictions)?.isNoCreateNotes != true) {
                    usePersonalNotebookGuid = false
                    if (isListModeActive()) {
                        linkedNotebookGuid = currentNotebookGuid
                        isDefaultNotebook = false
                    }
                }
                // If neither check above passes, the note goes to the account's default notebook.
                // Scope 2 also shows a toast to say so.
                if (usePersonalNotebookGuid) {
                    if (null != entityHelperBase && 2 == entityHelperBase!!.getScope()) {
                        ToastUtils.show(mActivity!!.resources.getString(R.string.create_note_in_default_notebook_msg), 1)
                    }
                    intent.putExtra("NOTEBOOK_GUID", account.info().defaultNotebookGuid())
                } else {
                    intent.putExtra("LINKED_NOTEBOOK_GUID", linkedNotebookGuid)
                }
                intent.putExtra("EXTRA_IS_DEFAULT_NOTEBOOK", isDefaultNotebook)
            }
            if (!TextUtils.isEmpty(storeUrl)) {
                intent.putExtra("NOTE_STOREURL", storeUrl)
            }
            // With a nonzero launchMode, entityHelperBase must already be set before this check
            // runs. NAME is split into TAG_NAME_LIST only for scope 1.
            if (launchMode != 0 && 1 == entityHelperBase!!.getScope() && pendingIntent != null) {
                val extras = pendingIntent!!.extras
                if (extras != null && extras.containsKey("NAME")) {
                    intent.putStringArrayListExtra("TAG_NAME_LIST", parseCommaList(extras.getString("NAME")))
                }
            }
            val i = SkittlesManager.createIntent(mActivity, intent, skittle, isDraft, allowAutoOpen)
            AccountUtils.accountManager().addAccountToIntent(i, account)
            // A null intent from createIntent stops the launch here.
            i ?: return
            // Only a reminder skittle clicked after reminderRequested uses request code 10. The
            // flag is cleared, so later reminder clicks use the animated launch.
            if (skittle === Skittle.REMINDER && reminderRequested) {
                reminderCreationInProgress = true
                startActivityForResult(i, 10)
                reminderRequested = false
            } else {
                ActivityUtils.startActivityWithAnimation(activity, i, view)
            }
        }
    }

    /**
     * Sets up listeners for the list view.
     */
    protected fun setupListListeners() {
        // listView must be set before this is called.
        listView!!.onItemClickListener = NoteListItemClickListener(this, listView!!)
        listView!!.setOnScrollListener(scrollListener)
        if (contextMenuEnabled) {
            // The context menu is registered only when contextMenuEnabled is true at this call.
            // Changing the flag later has no effect here.
            registerForContextMenu(listView!!)
        }
    }

    /**
     * Click listener for note items in the list view.
     */
    protected open fun handleNoteClick(position: Int, view: View?, isDarft: Boolean) {
        if (DEBUG_ENABLED) {
            LOG.info("handleNoteClick - position = $position; isActionModeStarted = ${isActionModeActive()}; mRemindersActionMode = $isRemindersActionMode", null)
        }
        // Negative positions are ignored before any adapter lookup.
        if (position < 0) {
            LOG.warn("handleNoteClick - position is negative; returning now", null)
            return
        }
        // While action mode is on, a click toggles selection and never opens the note. Which
        // toggle runs depends on whether the group is enabled and on isRemindersActionMode. Any
        // other combination consumes the click.
        if (isActionModeActive()) {
            val groupPosition = listAdapter!!.findGroupIndex(position)
            if (listAdapter!!.isGroupEnabled(groupPosition) && isRemindersActionMode) {
                toggleNoteSelection(listAdapter!!.getChildPosition(position), position)
            } else if (!listAdapter!!.isGroupEnabled(groupPosition) && !isRemindersActionMode) {
                toggleMultiSelect(position, view)
            }
            return
        }
        // run is inline, so each return in this block leaves handleNoteClick itself, not just the
        // lambda. Marker notes are blocked while isMakerEnabled() is true, and PESO_AI_MEETING
        // notes are blocked while they are local only.
        noteListAdapter?.run {
            when(ContentClass.of(getString(position, 16))) {
                ContentClass.MARKER -> {
                    if (CyriLinRepository.isMakerEnabled()) {
                        ToastUtils.show(R.string.cyrilin_syncing_launch_detail_tip)
                        return
                    }
                }
                ContentClass.PESO_AI_MEETING -> {
                    if (isLocalOnly(position)) {
                        ToastUtils.show(R.string.everreccard_unsync_note_tip)
                        GalleryUtils.logEverRecCardInfo("EverRecording note usn is 0, skip open detail")
                        return
                    }
                }
            }
        }
        // Only these four field-11 values are tracked. Any other value is opened without an event.
        noteListAdapter?.run {
            val clipperMap = hashMapOf<AnalyticsDimension, String?>(AnalyticsDimension.NOTE_ID to getString(position, 0))
            when(getString(position, 11)){
                "preset_note_clip" -> Tracker.trackEvent("notelist", "cliper_note", "click", clipperMap)
                "preset_note_outline" -> Tracker.trackEvent("notelist", "outline_note", "click", clipperMap)
                "preset_note_ai" -> Tracker.trackEvent("notelist", "AI_note", "click", clipperMap)
                "preset_note_media" -> Tracker.trackEvent("notelist", "other_note", "click", clipperMap)
            }
        }
        // Selection is recorded before any launch, so it holds even when opening the note fails or
        // the shortcut path finishes the activity.
        selectNote(position, noteListAdapter!!.getString(position, 0))
        try {
            // In shortcut mode the shortcut is returned as the activity result and the activity
            // finishes. No note is opened in this mode.
            if (createShortcut) {
                val shortcutIntent = Intent()
                shortcutIntent.action = "com.obnevio.action.VIEW_NOTE"
                shortcutIntent.putExtra("GUID", noteListAdapter!!.getString(position, 0))
                shortcutIntent.putExtra("NAME", noteListAdapter!!.getString(position, 1))
                shortcutIntent.putExtra("NOTE_RESTRICTIONS", noteListAdapter!!.getInt3(position, 25))
                if (isLinked) {
                    shortcutIntent.putExtra("LINKED_NB", noteListAdapter!!.getGuid(position))
                    shortcutIntent.putExtra("LINKED_NB_RESTRICTIONS", noteListAdapter!!.getOffset(position))
                    shortcutIntent.putExtra("IS_BUSINESS_NB", isBusinessNotebook)
                }
                if (!TextUtils.isEmpty(storeUrl)) {
                    shortcutIntent.putExtra("NOTE_STOREURL", storeUrl)
                }
                AccountUtils.accountManager().addAccountToIntent(shortcutIntent, account)
                val iconBitmap = ThumbnailLoader.getNoteThumbnail(mActivity, noteListAdapter!!, position, isLinked, 48, 48, account)
                val icon: IconCompat
                // Falls back to the launcher shortcut drawable when no 48x48 thumbnail can be
                // loaded.
                icon = if (null != iconBitmap) {
                    IconCompat.createWithBitmap(iconBitmap)
                } else {
                    IconCompat.createWithResource(mActivity!!, R.drawable.vd_ic_launcher_shortcut)
                }
                // The shortcut id is the note name (field 1), so two notes with the same name
                // produce the same id.
                val shortcut = ShortcutInfoCompat.Builder(appContext, noteListAdapter!!.getString(position, 1))
                        .setIntent(shortcutIntent)
                        .setIcon(icon)
                        .build()
                val result = ShortcutManagerCompat.createShortcutResultIntent(appContext, shortcut)
                resultCode = Activity.RESULT_OK
                resultData = result
                finishActivity()
                Tracker.trackEvent("internal_android_click", "NoteListFragment", "createShortcut", 0L)
                return
            }
            // A blank class from field 16 falls back to the value stored in field 33.
            var contentClass = ContentClass.of(noteListAdapter!!.getString(position, 16))
            if (contentClass.isBlank()) {
                //另一个content class存储在club_id中
                contentClass = ContentClass.ofPenultimate(noteListAdapter!!.getString(position, 33))
            }
            // DALTETRO content opens through the clipper path only when isDarft is true. Other
            // clipper classes always try it.
            if (contentClass.hasClipper() &&
                    (ContentClass.DALTETRO != contentClass
                            || isDarft)) {
                // Stays true when getClipper() returns null. Otherwise the preview opens only for
                // a non-linked cursor whose field 25 is 0.
                var openNotePreviewElseLaunchPro = true
                contentClass.getClipper()?.run {
                    openNotePreviewElseLaunchPro = !(noteListAdapter is LinkedNotebookCursorHelper) &&
                            noteListAdapter!!.getInt3(position, 25) == 0
                }
                if (openNotePreviewElseLaunchPro) {
                    val noteGuid = noteListAdapter!!.getString(position, 0)
                    val linkedNbGuid = noteListAdapter!!.getGuid(position)
                    val intent = Intent(mActivity!!.applicationContext, ContentClassAppLaunchActivity::class.java)
                    intent.putExtra("NOTE_GUID", noteGuid)
                    if (isLinked) intent.putExtra("LINKEDNB_GUID", linkedNbGuid)
                    contentClass.writeToIntent(intent)
                    startIntentForResult(intent, -1)
                    return
                } // else, fall through and launch the note view now
            }
            // Standard note view
            val intent = Intent()
            intent.putExtra("note_guid", noteListAdapter!!.getString(position, 0))
            intent.putExtra("NOTE_TYPE", 4)
            intent.putExtra("NAME", noteListAdapter!!.getString(position, 1))
            intent.putExtra("NOTE_RESTRICTIONS", noteListAdapter!!.getInt3(position, 25))
            if (!TextUtils.isEmpty(storeUrl)) {
                intent.putExtra("NOTE_STOREURL", storeUrl)
            }
            // Scope 15 is treated like a linked business notebook. It gets the LINKED_NB extras
            // and IS_BUSINESS_NB = true.
            val isTrashNote = null != entityHelperBase && null != entityHelperBase
                    && 15 == entityHelperBase!!.getScope()
            // No helper gives 0, and scopes 1 or 10 give 7. Any other scope gives 5 when sorted by
            // date updated, else 0.
            intent.putExtra("ACTION_CAUSE", when (entityHelperBase?.getScope()) {
                null -> 0
                1, 10 -> 7
                else -> if (sortOrder == NoteListCursor.SortOrder.BY_DATE_UPDATED_91) 5 else 0
            })
            if (isLinked || isTrashNote) {
                intent.putExtra("LINKED_NB", noteListAdapter!!.getGuid(position))
                intent.putExtra("LINKED_NB_RESTRICTIONS", noteListAdapter!!.getOffset(position))
                if (isBusinessNotebook || isTrashNote) {
                    intent.putExtra("IS_BUSINESS_NB", true)
                    Tracker.trackEvent("internal_android_show", "/businessNoteView", "", 0L)
                }
            }
            if (isRefreshing) {
                intent.putExtra("EXTRA_KEY", pendingIntent!!.getStringExtra("KEY"))
            }
            // pendingIntent must be non-null here. A copy is passed, so the note view cannot
            // change this fragment's intent.
            intent.putExtra("NOTE_LIST_INFO", Intent(pendingIntent!!))
            intent.putExtra("POSITION", position)
            if (isHelperActive()) {
                intent.putExtra("DELETED_NOTE", true)
            }
            addScrollPosition(intent)
            contentClass.writeToIntent(intent)
            intent.putExtra("SOURCE", noteListAdapter!!.getString(position, 11))
            if (businessMode) {
                intent.setClass(mActivity!!.applicationContext, NoteFragmentActivityProvider.businessModeActivityClass())
            } else {
                intent.setClass(mActivity!!.applicationContext, NoteFragmentActivityProvider.defaultActivityClass())
            }
            // Both routes use request code 2101. Only the path with a view passes an animation
            // bundle, and it needs the host to be an EvernoteFragmentActivity.
            if (view != null) {
                val animationBundle = ActivityUtils.getAnimationBundle(view)
                (mActivity as EvernoteFragmentActivity?)!!.handleFragmentAction(this, intent, 2101, animationBundle)
            } else {
                handleFragmentAction(this, intent, 2101, null)
            }
            //track gtm for click search
            if (entityHelperBase != null && !TextUtils.isEmpty(entityHelperBase!!.getGuid())) {
                Tracker.trackEvent("internal_android_click", (mActivity as EvernoteFragmentActivity?)!!.javaClass.simpleName, "note_search", 0L)
            } else {
                Tracker.trackEvent("internal_android_click", (mActivity as EvernoteFragmentActivity?)!!.javaClass.simpleName, "note", 0L)
            }
        } catch (e: Exception) {
            LOG.error("handleNoteClick()::error=", e)
        }
    }

    fun requestRefresh() {
        hasPrivateLock = true
    }

    val isBusinessNotesFilter: Boolean
        get() {
            // The FILTER_BY extra is read only when there is no entityHelperBase. Otherwise the
            // helper's scope is used, and if neither exists the value is 0.
            val filterBy = if (null == entityHelperBase && null != pendingIntent) pendingIntent!!.getIntExtra("FILTER_BY", 0) else entityHelperBase?.getScope() ?: 0
            return 2 == filterBy
        }

    fun setNoteIndexResolver(resolver: IndexResolver?) {
        noteIndexResolver = resolver
    }

    protected fun hideMenuItems() {
        if (addShortcutItem != null) {
            addShortcutItem!!.isVisible = false
        }
        if (filterMenuItem != null) {
            filterMenuItem!!.isVisible = false
        }
    }

    fun setBusinessMode(businessMode: Boolean) {
        this.businessMode = businessMode
    }

    protected fun setFloatingHeaderVisibility(visibility: Int) {
        // contentContainer must be set. A DragSortListView also gets it as its floating header
        // before the status bar is updated.
        contentContainer!!.visibility = visibility
        if (listView is DragSortListView) {
            (listView as DragSortListView).setFloatingHeader(contentContainer)
        }
        StatusBarUtils.refreshMenu(mActivity, this)
    }

    /** Shows or hides the empty view (the inflated empty-list stub), e.g. GONE once the list model is cleared. */
    internal fun setEmptyViewVisibility(visibility: Int) {
        cardContainer?.visibility = visibility
    }

    protected fun hideEmptyStateView() {
        if (contentView != null) {
            contentView!!.visibility = View.GONE
        }
    }

    /**
     * Position and guid are always stored. The highlight is applied only when showSelection is
     * set, the position is non-negative and the list view exists.
     */
    fun selectNote(position: Int, guid: String?) {
        selectedPosition = position
        selectedGuid = guid
        if (showSelection && position >= 0 && listView != null) {
            mActivity!!.runOnUiThread(object : Runnable {
                override fun run() {
                    // Checked again inside the runnable because the adapter can be cleared before
                    // the UI thread runs it.
                    if (listAdapter != null) {
                        listAdapter!!.setExtraState(guid)
                        getNoteCount()
                    }
                }
            })
        }
    }

    protected open fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?, alwaysShowEmptyImage: Boolean): View? {
        LOG.info("init()", null)
        // initialized is set before any view lookup, so it is true even if a later step throws.
        initialized = true
        this.alwaysShowEmptyImage = alwaysShowEmptyImage

        // The parent passed to createView is kept as the banner container and may be null.
        bannerContainer = container
        // attachToRoot is false because the view is returned to the caller, which attaches it.
        contentContainer2 = inflater.inflate(getLayoutId(), container, false) as ViewGroup
        // headerContainer is set only when mActivity is non-null; reading it otherwise throws
        // UninitializedPropertyAccessException.
        mActivity?.let {
            headerContainer = it.findViewById(R.id.snackbar_container)
        }

        appBarLayout = contentContainer2.findViewById(R.id.app_bar_layout)
        collapsingToolbar = appBarLayout!!.findViewById(R.id.collapsing_toolbar)
        toolbar2 = contentContainer2.findViewById(R.id.toolbar)
        titleView = toolbar2!!.findViewById(R.id.toolbar_title)
        if (getHostActivity() is MainActivity) {
            titleView!!.setOnClickListener {
                NotebookActivity.startNotebookActivity(requireContext(), false)
            }
        }
        setupToolbar(toolbar2)

        var homeMarginStart = 0
        // A MainActivity host gets the start margin and the home overflow icon; other hosts get
        // margin 0 and the green icon.
        val drawableId = if (mActivity is MainActivity) {
            homeMarginStart = (mActivity as EvernoteFragmentActivity).resources.getDimensionPixelSize(R.dimen.note_list_toolbar_title_margin_start)
            R.drawable.ic_more_home
        } else {
            R.drawable.ic_more_green
        }
        // The params are assigned back so the margin change takes effect.
        val params = titleView!!.layoutParams as Toolbar.LayoutParams
        params.marginStart = homeMarginStart
        titleView!!.layoutParams = params
        // Outside MainActivity the title shows no compound drawables.
        if (mActivity !is MainActivity) {
            titleView!!.setCompoundDrawables(null, null, null, null)
        }
        toolbar2!!.overflowIcon = resources.getDrawable(drawableId, null)

        // Only 11, 12 and 13 inflate a refresh stub; any other pageSize inflates none of them.
        when (pageSize) {
            12 -> {
                val vsDefault = contentContainer2.findViewById<ViewStub>(R.id.vs_layout_note_list_inner_provide_refresh)
                vsDefault.inflate()

                val swipeRefreshLayout = contentContainer2.findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_container)
                setupSwipeRefresh(swipeRefreshLayout, this)
            }
            13 -> {
                val vsNoRefresh = contentContainer2.findViewById<ViewStub>(R.id.vs_layout_note_list_no_provide_refresh)
                vsNoRefresh.inflate()
            }

            11 -> {
                val vsNewRefresh = contentContainer2.findViewById<ViewStub>(
                    R.id.vs_layout_note_list_inner_provide_new_refresh
                )
                vsNewRefresh.inflate()
                smartRefreshLayout = contentContainer2.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh_container)
                setupSmartRefresh(smartRefreshLayout, this)
            }
        }

        // The view under note_list_listview must be a DragSortListView, or this cast throws
        // ClassCastException.
        listView = contentContainer2.findViewById<View>(R.id.note_list_listview) as DragSortListView

        if (getHostActivity() is MainActivity) {
            (listView as? DragSortListView)?.also {
                // The select bar header is added only when the host is MainActivity and the list
                // view carries the "HomeNoteListView" tag.
                if(it.tag?.toString() == "HomeNoteListView") {
                    homeHeaderSelectBar = HomeHeaderSelectBarView(requireContext())
                    it.addHeaderView(homeHeaderSelectBar)
                }
            }
        }
        this.registerForContextMenu(listView!!)
        // The options adapter is kept across view recreation and built only on the first
        // createView.
        if (selectionHelper === null) {
            this.selectionHelper = ViewOptionsDialogs.createOptionsAdapter(mActivity, this, NoteListPositionListener(this))
        }

        addHeaderViews()

        initReminderCard()

        actionModeOverlay = contentContainer2.findViewById(R.id.action_mode_overlay)
        actionModeOverlay!!.setSoundEffectsEnabled(false)

        emptyViewStub = contentContainer2.findViewById(R.id.empty_view)
        ssoViewStub = contentContainer2.findViewById(R.id.enable_sso_view)
        emptyPickerView = contentContainer2.findViewById(R.id.empty_picker_view)
        emptyStateStub = contentContainer2.findViewById(R.id.private_lock_mask)
        bannerStub = contentContainer2.findViewById(R.id.shortcuts_stub)

        val lockTipsTextView = contentContainer2.findViewById<TextView>(R.id.private_lock_tips)
        val sp = AppPreferences.getAppPreferences(mActivity)
        // The sort stays as it is; both reminder flags default to true when the preference is
        // missing.
        sortHelper = sortHelper!!.copy(
                sort = sortHelper!!.sort,
                showUpcoming = sp.getBoolean("NoteListFragmentSHOW_UPCOMING_REMINDERS", true),
                showCompleted = sp.getBoolean("NoteListFragmentSHOW_COMPLETED_REMINDERS", true))

        sp.getBoolean("NoteListFragmentHIDE_REMINDERS", true)

        // A missing preference gives 6.
        viewOptions = sp.getInt("NoteListFragmentVIEW_OPTIONS", 6)
        showEmptyState = true

        Calendar.getInstance()
        // The sort order name is reported each time the view is created.
        Tracker.trackEvent("internal_android_view_opts", "NoteListSortOrder", sortOrder.name, 0L)

        // An empty bundle is treated like no bundle, so the field defaults stay.
        if (savedInstanceState != null && !savedInstanceState.isEmpty) {
            // restore saved state
            disableDefaultBizNbPrompt = savedInstanceState.getBoolean("SI_DISABLE_DEFAULT_BIZ_NB_PROMPT")
            hideHeader = savedInstanceState.getBoolean("SI_HIDE_HEADER")
            showGroupHeaders = savedInstanceState.getBoolean("SI_SHOW_GROUP_HEADERS", true)
            showSelection = savedInstanceState.getBoolean("SI_SHOW_SELECTION", false)
            pendingIntent = savedInstanceState.getParcelable<Intent>("SI_INTENT")
            selectedPosition = savedInstanceState.getInt("SI_SELECTED_POSITION", 0)
            selectedGuid = savedInstanceState.getString("SI_SELECTED_GUID")
            contextMenuEnabled = savedInstanceState.getBoolean("SI_CONTEXT_MENU_ENABLED", true)
            // A missing key gives -1 here, not the field default of 0.
            listPosition = savedInstanceState.getInt("SI_LIST_POS", -1)

            reminderNoteGuid = savedInstanceState.getString("SI_REMINDER_NOTE_GUID")
            reminderNotebookGuid = savedInstanceState.getString("SI_REMINDER_NB_GUID")
            val tmpSelectedNotes = savedInstanceState.getSerializable("SI_MULTISELECT_NOTE_MAP") as HashMap<Int, String>?
            if (tmpSelectedNotes != null && tmpSelectedNotes.isNotEmpty()) {
                selectedNotes = tmpSelectedNotes
            }

            // onSaveInstanceState always writes this map, so the key is present on restore.
            multiSelectReminderMap = savedInstanceState.getSerializable("SI_MULTISELECT_REMINDERS_MAP") as HashMap<Int, String>
            isPromptShowing = savedInstanceState.getBoolean("SI_SKITTLE_TUTORIAL_STEP_TRACKED", false)
            reminderCreationInProgress = savedInstanceState.getBoolean("SI_REMINDER_CREATION_IN_PROGRESS", false)
            hasLinkedContent = savedInstanceState.getBoolean("SI_NOTEBOOK_OFFLINE", false)
        }

        emptyStateLayout = contentContainer2.findViewById(R.id.notebook_cover_holder)
        headerView = mActivity.layoutInflater.inflate(R.layout.notebook_cover_layout, emptyStateLayout, false)
        notebookShareInfo = headerView!!.findViewById(R.id.notebook_share_info)
        val accountName: TextView = headerView!!.findViewById(R.id.account_name)
        iconView = headerView!!.findViewById(R.id.notebook_share_icon)
        emptyView = headerView!!.findViewById(R.id.notebook_share_container)
        offlineSwitch = headerView!!.findViewById(R.id.nb_cover_offline_switch)
        detailText = headerView!!.findViewById(R.id.nb_cover_offline_nb_mbs)
        val obcl = OfflineNotebookCheckedListener(this)
        offlineSwitch!!.setOnCheckedChangeListener(obcl)
        // updateHeaderVisibility runs only after the cover header and its children are bound and
        // added.
        emptyStateLayout!!.addView(headerView)
        updateHeaderVisibility()

        ViewUtil2.setupStatusBarPadding(mActivity, emptyStateLayout!!.parent as View, true)

        contentContainer = contentContainer2.findViewById(R.id.scroll_hdr)
        countText = contentContainer!!.findViewById(R.id.list_header_title)
        listView!!.visibility = View.VISIBLE

        // Listeners are set last, after every view field they may use has been assigned.
        this.setupListListeners()

        return contentContainer2
    }

    protected open fun maybeShowBusinessPrompt(force: Boolean) {
        // Business accounts never see the prompt, even when force is true.
        if (account.info().isBusinessAccount()) {
            return
        }
        // prompt for business once only
        if (askedToSetDefaultBizNb && !force) {
            return
        }

        // reset lastAccountKey before prompts
        lastAccountKey = null
        if (isAttachedToActivity &&
                account.info().isBusinessAccount() &&
                !disableDefaultBizNbPrompt &&
                TextUtils.isEmpty(account.info().getDefaultBusinessNotebook()) &&
                !AppPrefs.TestPrefs.neverShowDefaultBusinessNotebookDialog.value) {
            // The flag is set before the activity is launched, so a second call made before the
            // result arrives returns early.
            askedToSetDefaultBizNb = true
            // Request code 7 identifies this result when it comes back.
            startIntentForResult(Intent(mActivity, DefaultBusinessNotebookActivity::class.java), 7)
        }
    }

    /**
     * Held in the volatile linkedNotebookModel, so a value written on one thread is seen by reads on another.
     */
    protected var listState: ListState? by ::linkedNotebookModel
    protected val actionModeListener: ActionModeListener? get() = currentPrompt
    var actionModeConfig: ActionModeConfig? by ::actionModeCallbackHolder
    protected var headerTitleView: TextView? = null
    protected var tutorialPending: Boolean = false
    protected var entityHelperKey: String? = null

    private var syncCompleteReceiver: BroadcastReceiver? = null
    private var noteUpdateReceiver: BroadcastReceiver? = null
    protected var noteListController: NoteListController? by ::touchListener
    protected var isPaused: Boolean = false
    protected var showHeaders: Boolean = true
    protected var allowSync: Boolean = true

    /**
     * Builds the dialog for a numeric id; ids not handled here go to the superclass. A null return
     * means no dialog is shown.
     */
    public override fun buildDialog(id: Int): Dialog? {
        when (id) {
            // Any exception while building the shortcut dialog is logged, and null is returned
            // instead of crashing.
            2105 -> try {
                val builder = ENAlertDialogBuilder(mActivity)

                val content = mActivity.layoutInflater.inflate(
                        R.layout.note_list_shortcut_dialog, null
                )
                builder.setView(content)
                builder.setTitle(R.string.shortcut_title)

                val input = content.findViewById<View>(R.id.shortcut_title) as EditText
                // The prefilled name is, in order, the fragment title, then the notebook name,
                // then empty.
                if (!TextUtils.isEmpty(title)) {
                    input.setText(title)
                } else if (!TextUtils.isEmpty(notebookName)) {
                    input.setText(notebookName)
                } else {
                    LOG.warn("onPrepareDialog - no not-empty texts found to set EditText to", null)
                    input.setText("")
                }

                builder.setPositiveButton(R.string.save, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        val context = Evernote.getAppContext()

                        // Building the intent is deferred into a Callable, so it runs only when
                        // the chain below runs.
                        val intentCallable = Callable<Intent> {
                            val shortcutIntent = Intent("com.obnevio.action.VIEW_NOTELIST")
                            // With a pending intent, all of its extras are copied, and KEY is
                            // re-resolved through getUpdatedGuid. Without one, the intent is
                            // rebuilt from this fragment's own key, name and account, with
                            // FILTER_BY set to 2.
                            val i: Bundle? = if (pendingIntent != null)
                                pendingIntent!!.extras
                            else
                                null

                            if (i != null) {
                                shortcutIntent.putExtras(i)
                                if (shortcutIntent.hasExtra("KEY")) {
                                    val k = shortcutIntent.getStringExtra("KEY")
                                    shortcutIntent.putExtra("KEY", EvernoteService.getUpdatedGuid(account, k, 0))
                                }
                            } else {
                                shortcutIntent.putExtra("KEY", entityHelperKey)
                                shortcutIntent.putExtra("NAME", notebookName)
                                if (account != null) {
                                    shortcutIntent.putExtra("EXTRA_ACCOUNT_ID", account.getAccountId())
                                }
                                shortcutIntent.putExtra("FILTER_BY", 2)
                            }

                            // Both branches get CLEAR_TOP and FRAGMENT_ID 2100, so opening the
                            // shortcut always targets the note list screen.
                            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            shortcutIntent.putExtra("FRAGMENT_ID", 2100)

                            return@Callable shortcutIntent
                        }

                        io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.single.SingleFromCallable(intentCallable))
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .compose(com.evernote.lifecycle.LifecycleTransformers.bindFragmentMaybe(this@NoteListFragment))
                                .subscribe(io.reactivex.functions.BiConsumer<Any?, Throwable?> { result, throwable ->
                                    val intent = result as Intent?
                                    if (throwable != null) {
                                        ToastUtils.show(R.string.something_went_wrong)
                                    } else {
                                        val text = input.text.toString()
                                        // This local `title` shadows the fragment's title
                                        // property. An empty field falls back to the default
                                        // shortcut title rather than creating an unnamed shortcut.
                                        val title = if (TextUtils.isEmpty(text))
                                            context.getString(R.string.shortcut_title_default)
                                        else
                                            text
                                        intent!!.putExtra("shortcut_start_to_note_list", true)
                                        HomeShortcuts.createShortcut(account, title, intent, 0, null, false)

                                        val helper = entityHelperBase
                                        // The tag-edit event is tracked only when the current
                                        // scope is 1; other scopes add the shortcut untracked.
                                        if (helper != null && helper.getScope() == 1) {
                                            Tracker.trackEvent("tag-edited", "tag_menu", "app_shortcut")
                                        }
                                    }
                                })

                        // The dialog is dismissed right away, before the chain that builds the
                        // intent and adds the shortcut has finished. Any failure after this point
                        // shows up only as a toast.
                        dialog.dismiss()
                    }

                })
                builder.setNegativeButton(R.string.cancel, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                    }

                })
                return builder.create()
            } catch (e: Exception) {
                LOG.error("Couldn't show Note List Create Shortcut Dialog", e)
                return null
            }

            // entityHelperBase must be set before ids 2121 or 2122 are requested; `!!` throws
            // otherwise.
            2121 -> {
                val activity = mActivity
                val tagGuid = entityHelperBase!!.getGuid()
                val tagName = title
                val view = activity.layoutInflater.inflate(R.layout.tag_rename_dialog, null)
                val nameInput = view.findViewById<View>(R.id.name) as EditText
                nameInput.setText(tagName)
                val errorView = view.findViewById<View>(R.id.tag_rename_error) as TextView
                // Tag names are capped at 100 characters while typing.
                nameInput.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))
                val dialog = AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.rename_tag))
                        .setView(view)
                        .setNegativeButton(R.string.cancel, DismissDialogClickListener())
                        .setPositiveButton(R.string.ok,
                                RenameTagClickListener(nameInput, this, errorView, activity, tagGuid))
                        .setOnCancelListener(TextInputCancelListener(nameInput, this)).create()
                // The show listener is attached after create() because it needs the dialog
                // instance itself.
                dialog.setOnShowListener(EditTextShowListener(dialog, nameInput, this, tagName, errorView))
                return dialog
            }

            2122 -> {
                val activity = mActivity
                val tagGuid = entityHelperBase!!.getGuid()
                return AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.delete_tag))
                        .setMessage(activity.getString(R.string.delete_tag_confirmation))
                        .setNegativeButton(R.string.cancel, DismissDialogClickListener())
                        .setPositiveButton(R.string.ok, DeleteTagDialogListener(activity, this, tagGuid))
                        .setOnCancelListener(DismissOnCancelListener()).create()
            }

            2123 -> return this.mActivity.buildErrorDialog(this.mActivity.getString(R.string.error),
                    this.mActivity.getString(R.string.error_delete_tag_no_network),
                    this.mActivity.getString(R.string.ok), true)

            2126 -> return DialogFactory.createTooltipDialog(mActivity, R.string.back_to_work_chat_from_notebook_tooltip_title)

            2115 -> {
                val activity: Activity = mActivity
                val positiveListener = object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            val appPreferences = AppPreferences.getAppPreferences(activity)
                            // The stored value is written only when it differs. A missing
                            // preference reads as -1, which never matches, so the first save
                            // always writes and triggers message 3.
                            if (appPreferences.getInt("NoteListFragmentVIEW_OPTIONS", -1) != viewOptions) {
                                appPreferences.edit().putInt("NoteListFragmentVIEW_OPTIONS", viewOptions).apply()
                                parentFragment
                                uiHandler.sendEmptyMessage(3)
                            }
                        }
                    }

                }

                val negativeListener = object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            val appPreferences = AppPreferences.getAppPreferences(activity)
                            // Cancelling throws away edits made in the dialog by reloading the
                            // stored options, defaulting to 6 when nothing is stored.
                            viewOptions = appPreferences.getInt("NoteListFragmentVIEW_OPTIONS", 6)
                        }
                    }

                }
                // The options adapter is created lazily, once, and reused by later builds of this
                // dialog.
                if (selectionHelper == null) {
                    LOG.debug("buildDialog - mViewOptionsAdapter is null; calling initViewOptionsAdapter", null)
                    if (selectionHelper == null) {
                        selectionHelper = ViewOptionsDialogs.createOptionsAdapter(mActivity, this@NoteListFragment, NoteListPositionListener(this@NoteListFragment))
                    }
                }

                return ViewOptionsDialogs.createOptionsDialog(mActivity, false, isLinked, selectionHelper, positiveListener, negativeListener)
            }

            2113 -> return account.getNoteStoreProvider().createDeleteNotebookDialog(entityHelperKey, notebookName, this, mActivity)

            2131 -> {
                return account.getNoteStoreProvider().createOfflineUpsellDialog(
                        mActivity, "rglr_offline_notebook_view_toggle", gtmTest, gtmTestB
                )
            }

            2119 -> {
                val textNote = HelpDialog(mActivity, this)
                textNote.setTitle(R.string.skittles_new_text_note_title)
                textNote.setMessage(R.string.skittles_new_text_note_body)
                // Without a skittles controller, the spotlight falls back to R.id.skittle_0.
                val spotlight = RectSpotlightView.RectSpotlightTarget(mActivity, skittlesController?.getCurrentSkittleId() ?: R.id.skittle_0)
                spotlight.setHighlight(true)
                textNote.setShowButton(true)
                textNote.addSpotlight(spotlight)
                // Tutorial dialogs are not cancelable, so the user must go through the button to
                // leave the step.
                textNote.setCancelable(false)
                return textNote
            }

            2120 -> {
                val cameraNote = HelpDialog(mActivity, this)
                cameraNote.setTitle(R.string.skittles_new_camera_note_title)
                cameraNote.setMessage(R.string.skittles_new_camera_note_body)
                val spotlight = RectSpotlightView.RectSpotlightTarget(mActivity, SkittlesManager.getSkittleViewId(Skittle.CAMERA))
                spotlight.setHighlight(true)
                cameraNote.setShowButton(true)
                cameraNote.addSpotlight(spotlight)
                cameraNote.setCancelable(false)
                return cameraNote
            }

            2128 -> {
                val dialog = TextOnlyHelpDialog(mActivity, this@NoteListFragment, false).apply {
                    setMessage(R.string.skittles_new_text_note_body_checklist_flow)
                    val spotlight = RectSpotlightView.RectSpotlightTarget(
                            mActivity, skittlesController?.getCurrentSkittleId() ?: R.id.skittle_0
                    )
                    spotlight.setHighlight(true)
                    setShowButton(false)
                    addSpotlight(spotlight)
                    setCancelable(false)
                    setOnButtonClickListener(object : HelpDialog.HelpDialogListener() {
                        override fun onClick(dAlert: DialogInterface?, btn: Int) {
                            // The step advances only if it is present in helpStateMap; otherwise
                            // the click does nothing.
                            helpStateMap[Tutorial.TutorialStepId.CHECKLIST_STEP_1_HIGHLIGHT_SKITTLE]?.complete()
                        }
                    })

                }

                return dialog
            }

            2129 -> {
                // no skittles to highlight
                if (skittlesController == null) {
                    return null
                }
                val builder = TextOnlyHelpDialog(mActivity, this, false)
                builder.setMessage(R.string.skittles_reminder_body_tutorial)
                val spotlight2 = RectSpotlightView.RectSpotlightTarget(mActivity, SkittlesManager.getSkittleViewId(Skittle.REMINDER))
                spotlight2.setHighlight(true)
                builder.setShowButton(false)
                builder.addSpotlight(spotlight2)
                builder.setCancelable(false)
                builder.setOnButtonClickListener(object : HelpDialog.HelpDialogListener() {
                    override fun onClick(dAlert: DialogInterface?, btn: Int) {
                        helpStateMap[Tutorial.TutorialStepId.REMINDER_STEP_1_HIGHLIGHT_SKITTLE]?.complete()
                        // Recorded so later code knows the reminder tutorial asked for a reminder.
                        reminderRequested = true
                    }

                })
                return builder
            }

            2130 -> {

                val builder = HelpDialog(mActivity, this@NoteListFragment)
                builder.setStyle(
                        HelpDialog.DialogStyle.defaultStyle()
                )
                builder.setTitle(R.string.reminder_tutorial_complete_title)
                builder.setMessage(R.string.reminder_tutorial_complete_body)
                builder.setButtonText(R.string.reminder_tutorial_complete_ok)
                builder.setCancelable(false)
                builder.setShowIcon(true)

                builder.setIcon(
                        mActivity.resources.getDrawable(R.drawable.desktop_sync)
                )
                builder.setOnButtonClickListener(object : HelpDialog.HelpDialogListener() {
                    override fun onClick(dAlert: DialogInterface, btn: Int) {
                        // hide this dialog
                        mActivity.betterRemoveDialog(2130)
                    }
                })
                return builder
            }

            2111 -> {
                val fleNote = HelpDialog(mActivity, this)
                fleNote.setTitle(R.string.skittles_fle_new_note_title_phone_tap)
                fleNote.setMessage(R.string.skittles_fle_new_note_body_phone_tap)
                val spotlight4 = RectSpotlightView.RectSpotlightTarget(mActivity, skittlesController?.getCurrentSkittleId() ?: R.id.skittle_0)
                spotlight4.setHighlight(true)
                fleNote.setShowButton(true)
                fleNote.addSpotlight(spotlight4)
                fleNote.setCancelable(false)
                return fleNote
            }

            else -> return super.buildDialog(id)
        }
    }

    /**
     * The empty-state layout is shown only while a refresh is in progress.
     */
    override fun onSwipeRefreshChanged(refreshing: Boolean) {
        emptyStateLayout?.apply {
            if (!refreshing) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
            }

        }
    }

    /**
     * Each call replaces frameLayouts but keeps adding to the list view. Calling it twice leaves 2
     * × headerCount headers, with only the newest tracked.
     */
    protected fun addHeaderViews() {
        frameLayouts = ArrayList<FrameLayout>()
        for (i in 0 until headerCount) {
            val lp = AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT
            )
            val fl = FrameLayout(mActivity)
            fl.layoutParams = lp
            frameLayouts!!.add(fl)

            listView!!.addHeaderView(fl)
        }
    }

    protected fun shareNotes() {
        val noteGuids = ArrayList<String?>()
        val noteTitles = ArrayList<String?>()
        // Guids and titles are read in the same key order, so index i in both lists refers to the
        // same note. HashMap gives no position ordering.
        for (position in selectedNotes.keys) {
            noteGuids.add(noteListAdapter!!.getGuid(position))
            noteTitles.add(noteListAdapter!!.getTitle(position))
        }
        //check if mobile verified first
        LoginHelper.checkMobileVerified(this@NoteListFragment.getHostActivity(), object : LoginHelper.VerificationCallback {
            override fun onUnverified() {
                LoginHelper.showDefaultBindMobileDialog(mActivity)
            }

            override fun onVerified() {
                // An empty selection aborts after verification, so an unverified user still sees
                // the bind-mobile dialog first.
                if (CollectionUtil.isCollectionEmpty(noteGuids) || CollectionUtil.isCollectionEmpty(noteTitles)) {
                    LOG.error("shareNotes - noteGuids or noteTitles is empty; aborting", null)
                    return
                }

                val isProfileSharing = DebugLogger.isProfileSharingEnabled(account)

                val intentBuilder = MessageComposerIntent.MessageComposerIntentBuilder(mActivity)
                intentBuilder.setSkipThread(true)
                intentBuilder.setAttachmentType(AttachmentType.NOTE.value)
                intentBuilder.setForceNoTabs(true)
                intentBuilder.setFullscreen(true)
                intentBuilder.setLinked(isLinked)
                intentBuilder.setProfileSharing(isProfileSharing)
                intentBuilder.setFragmentId(2100)

                // Two or more notes go straight to the composer. A single note first asks
                // ProfileSharingPresenter for its sharing state.
                if (noteGuids.size > 1) {
                    LOG.debug("shareNotes - createIntentForSharingMultipleNotes branch", null)
                    intentBuilder.setNoteGuids(noteGuids)
                    intentBuilder.setNoteTitles(noteTitles)
                    if (isListModeActive()) {
                        intentBuilder.setNotebookGuid(currentNotebookGuid)

                    }
                    handleFragmentAction(this@NoteListFragment, intentBuilder.build(), 11, null)

                } else {
                    LOG.debug("shareNotes - createIntentForSharingMultipleNotes single selection branch", null)
                    val profileSharingPresenter = ProfileSharingPresenter(null, account, noteGuids[0]!!, noteTitles[0]!!)
                    profileSharingPresenter.attach(object : ErrorListener {
                        override fun onError(error: ApiErrors.ApiError?) {
                            //do nothing
                        }

                        // args[0] must be a Pair2 of (space note, shared) Booleans; the composer
                        // opens only from here. On error nothing is sent, so the share screen
                        // never opens.
                        override fun dispatch(vararg args: Any?) {
                            val pair = args[0] as Pair2<*, *>
                            intentBuilder.setAttachmentGuid(noteGuids[0])
                            intentBuilder.setAttachmentTitle(noteTitles[0])
                            intentBuilder.setNotebookGuid(noteListAdapter!!.getGuid(0))
                            intentBuilder.setSpaceNote(pair.component1() as Boolean)
                            intentBuilder.setShared(pair.component2() as Boolean)
                            handleFragmentAction(this@NoteListFragment, intentBuilder.build(), 11, null)
                        }
                    })
                }
            }
        })
    }

    @RxBusSubscribe
    @Keep
    fun clipperCardStatusChange(event: ClipperCardEvent) {
        // clipperCardController must be set before any ClipperCardEvent arrives; `!!` throws
        // otherwise.
        clipperCardController!!.setClipperHidden(event.isHide)
    }

    override fun onItemSelected(listView: View, position: Int) {

        LOG.debug("handleReminderDateChange()::position=$position", null)
        val intent = Intent(mActivity, DateTimePickerActivity::class.java)
        // Column 20 holds the reminder time. Zero means no reminder is set, which is tracked as
        // "set_date" instead of "change_date".
        val timestamp = noteListAdapter!!.getLong(position, 20)
        intent.putExtra("EXTRA_DATE", timestamp)

        // The note and notebook guids are kept in fields so the result of request 4 can be applied
        // to the right note. A notebook guid is recorded only for linked lists.
        reminderNoteGuid = noteListAdapter!!.getString(position, 0)

        reminderNotebookGuid = null
        if (isLinked) {
            reminderNotebookGuid = noteListAdapter!!.getGuid(position)
        }

        Tracker.trackEvent(
                "reminder", "reminder_action",
                if (timestamp == 0L)
                    "set_date"
                else
                    "change_date", 0L
        )
        mActivity.handleFragmentAction(this@NoteListFragment, intent, 4, null)
    }

    protected fun updateReadOnlyState() {
        // Business accounts without a default business notebook have the default-notebook prompt
        // disabled.
        disableDefaultBizNbPrompt = account.isBusiness() && TextUtils.isEmpty(account.info().getDefaultBusinessNotebookGuid())
    }

    override fun getViewOptions(): Int {
        return viewOptions
    }

    /**
     * Back first closes action mode, notifying the listener with a null selection. Failing that,
     * it dismisses a tutorial prompt. Any other key goes to the skittles controller, and is
     * otherwise reported as unhandled.
     */
    override fun handleKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val eventKeyCode = event!!.keyCode
        val isHandled = false
        if (eventKeyCode == KeyEvent.KEYCODE_BACK) {
            if (actionMode != null) {
                val listener = actionModeListener
                if (listener != null) {
                    listener.onTouch(null, false)
                }
                actionMode!!.finish(true)
                return true
            }
            val prompt = skittleTutorialPrompt
            if (prompt != null) {
                prompt.dismiss(false, false)
                return true
            }
        }
        val controller = skittlesController
        // isHandled is always false here, so the result depends only on the skittles controller.
        return if (controller != null && controller.onKeyDown(keyCode, event)) true else isHandled
    }

    @JvmField
    protected var mMessageBanner: SmallMessageCard? = null

    @JvmField
    protected var mContentView: View? = null

    @JvmField
    protected var container: ViewGroup? = null

    /** The list's query (entityHelperBase). */
    protected var mNoteQueryBuilder: NoteQueryBuilder? by ::entityHelperBase

    @JvmField
    protected var noteListAdapter2: NoteListCursor? = null

    @JvmField
    protected var mBanner: EvernoteBanner? = null

    @JvmField
    protected var mAdapter: ListAdapter? = null

    @JvmField
    protected var isShortcutListEmpty = false

    @JvmField
    protected var isCreateShortcutView = false

    @JvmField
    protected var mLockState = LockState.NO_LOCK.value

    /**
     * listView must already be set. This adds a full-width FrameLayout as a list header;
     * showReminderCard later fills that same container, so it must run after this.
     */
    protected open fun initReminderCard() {
        mMessageBanner = SmallMessageCard(
            mActivity,
            getAccount(),
            R.string.card_subscribe_to_reminders_title,
            R.string.card_subscribe_to_reminders_body,
            R.raw.ic_reminder
        )
        mMessageBanner!!.setDismissible(false)
        val headerFrame = FrameLayout(mActivity)
        container = headerFrame
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the header spans the list's width and wraps
        // the card's height.
        val params = AbsListView.LayoutParams(-1, -2)
        container!!.layoutParams = params
        listView!!.addHeaderView(container)
        mMessageBanner!!.setCardActions(object : CardViewCreator.CardSource {
            // Index 0 is "yes" and 1 is "no", matching size() of 2. Any other index gets a null
            // label.
            override fun getCardId(index: Int): String? {
                var label: String? = null
                if (index == 0) {
                    label = mActivity.getString(R.string.yes)
                } else if (index == 1) {
                    label = mActivity.getString(R.string.no)
                }

                return label
            }

            // Acts as the click handler. "Yes" subscribes the notebook at EMAIL_AND_NOTIFICATION
            // on a new background thread. Both answers mark the notebook read, but only for an
            // active account. The empty state is hidden and true is returned for any index, even
            // with no activity.
            override fun isAvailable(index: Int): Boolean {
                if (mActivity != null && account.isActive) {
                    if (index == 0) {
                        val subscribeThread = Thread(
                            ReminderSubscriptionRunnable(
                                this@NoteListFragment,
                                NotificationLevel.EMAIL_AND_NOTIFICATION,
                                notebookGuid,
                                false
                            )
                        )
                        subscribeThread.start()
                    }
                    account.info.addDismissedNotebookReminderDialogs(notebookGuid)
                }

                hideEmptyStateView()
                return true
            }

            override fun size(): Int {
                return 2
            }
        })
    }

    /**
     * Maps the query scope to a card holder type. A null builder counts like scope 0, giving 1.
     * Unlisted scopes give 9. Several scopes share a type: 2 and 5 both give 5.
     */
    override fun getCardHolderType(): Int {
        val holderType: Int
        val queryBuilder = mNoteQueryBuilder
        if (queryBuilder == null) {
            holderType = 1
        } else when (queryBuilder.scope) {
            0 -> holderType = 1
            1 -> holderType = 7
            2 -> holderType = 5
            3 -> holderType = 8
            5 -> holderType = 5
            6 -> holderType = 2
            7 -> holderType = 3
            8 -> holderType = 1
            9 -> holderType = 8
            10 -> holderType = 7
            13 -> holderType = 1
            else -> holderType = 9
        }

        return holderType
    }

    open fun isNotSearchView(): Boolean {
        return !isListModeActive()
    }

    override fun onItemViewChanged(
        position: Int,
        view: View?
    ) {
        handleNoteClick(position, view, false)
    }

    /**
     * Works only while not exited, with both adapters present, a non-null list and an attached
     * activity. The actual UI update is posted to uiHandler rather than done inline.
     */
    override fun onDataChanged(list: AbstractCursorList?) {
        LOG.debug("onNextChunk()", null)

        if (!mbIsExited) {
            if (mAdapter != null) {
                if (noteListAdapter2 != null) {
                    if (list != null && isAttachedToActivity) {
                        // A negative selectedPosition means nothing is selected and is left alone.
                        // One at or past the end moves to the last row: 10 with 8 rows selects 7,
                        // and with 0 rows it selects -1.
                        if (selectedPosition >= 0 && selectedPosition >= noteListAdapter2!!.count) {
                            selectNote(
                                noteListAdapter2!!.count - 1,
                                selectedGuid
                            )
                        }

                        // The header is inserted whenever either counter is positive. Both at 0
                        // leaves the list without it.
                        if (localNoteCount + lastPosition > 0) {
                            noteListAdapter2!!.insertHeader()
                        }

                        val message = uiHandler.obtainMessage(100)

                        message.arg1 = 1

                        uiHandler.sendMessage(message)
                    }
                }
            }
        }
    }

    /**
     * Recomputes every item each time the menu is prepared. Every lookup is null-checked because
     * menus differ per host.
     */
    override fun onPrepareToolbarMenu(toolbar: Menu) {
        val item = toolbar.findItem(R.id.note_list_share)
        if (item != null) {
            // Share starts visible but disabled. With sharing off for the account, it stays that
            // way unless the count view below enables it.
            item.isVisible = true
            item.isEnabled = false
            if (account.info.isNoteSharingEnabled) {
                if (isLinked && isListModeActive() && notebookGuid != null) {
                    // When linked, in list mode and with a notebook guid, notebookRestrictions
                    // must already be set here or this throws.
                    if (!(notebookRestrictions!!.isNoShareNotes) && !(notebookRestrictions!!.isNoCreateSharedNotebooks)) {
                        item.isEnabled = true
                    }
                } else if (isLinked) {
                    item.isVisible = false
                } else if (isListModeActive()) {
                    item.isEnabled = true
                } else {
                    item.isVisible = false
                }
            }

            val shareSettingsItem = toolbar.findItem(R.id.share_settings)
            var showShareSettings: Boolean
            if (item.isEnabled) {
                val businessWithAlarms = isBusinessNotebook && hasAlarms
                // Writes hasFooter as a side effect: once a business notebook has alarms it stays
                // true. The move item check below reads the updated value, so keep this before it.
                showShareSettings = hasFooter || businessWithAlarms
                hasFooter = showShareSettings
                if (businessWithAlarms) {
                    showShareSettings = true
                }
            } else {
                showShareSettings = false
            }

            val shareRestrictions = notebookRestrictions
            // A restriction on creating shared notebooks overrides the share-settings decision
            // above.
            if (shareRestrictions != null && showShareSettings && shareRestrictions.isNoCreateSharedNotebooks) {
                showShareSettings = false
            }

            if (shareSettingsItem != null) {
                shareSettingsItem.isVisible = showShareSettings
            }

            // savedPosition is shown as a share count once above 1. Its view replaces the action
            // view and re-enables the item. 42 shows "42"; 150 shows "99+".
            if (savedPosition > 1) {
                val countView = LayoutInflater.from(mActivity).inflate(
                    R.layout.menu_share_count,
                    null as ViewGroup?
                )
                val countParams = LinearLayout.LayoutParams(-2, -1)
                // 16 is Gravity.CENTER_VERTICAL.
                countParams.gravity = 16
                countView.layoutParams = countParams
                val countText = countView.findViewById(R.id.count) as TextView
                val shareCount = savedPosition
                if (shareCount > 99) {
                    countText.text = "99+"
                } else {
                    countText.text = shareCount.toString()
                }

                countView.setOnClickListener(LoginGatedClickListener(this))
                item.actionView = countView
                item.isEnabled = true
            }

            val shareIcon = item.icon
            if (shareIcon != null) {
                val iconColorRes = if (mActivity is MainActivity) {
                    R.color.redesign_home_bar_icon
                } else {
                    R.color.redesign_color_green
                }

                // mutate() keeps the color filter off other drawables loaded from the same
                // resource.
                shareIcon.mutate()
                shareIcon.setColorFilter(
                    mActivity.resources.getColor(iconColorRes),
                    PorterDuff.Mode.SRC_ATOP
                )
            }
        }

        val showBadge: Boolean
        // Outside list mode only, the badge applies for a null scope or scopes 0, 13, 8 and 7. It
        // is created once and reused; this method only constructs it.
        if (!isListModeActive()) {
            val scopeBuilder = mNoteQueryBuilder
            showBadge = (scopeBuilder == null || scopeBuilder.scope == 0 || scopeBuilder.scope == 13
                    || scopeBuilder.scope == 8 || scopeBuilder.scope == 7)
                    && !alwaysShowEmptyImage && AppPrefs.showWorkChat.value
        } else {
            showBadge = false
        }

        if (showBadge && badge == null && mActivity != null) {
            badge = MessageNotificationBadge(mActivity)
            badge!!.setOnClickListener(mainTabClickListener)
        }

        val mindMapItem = toolbar.findItem(R.id.generate_mindmap)
        if (mindMapItem != null) {
            val currentAccount: Account2 = AccountUtils.accountManager().account
            val mindMapState: Int
            // mindMapState is 1 for a restricted current account, 2 when any account is
            // restricted, else 4 or 3 from the b_2.f check. Only 3 with a current notebook guid
            // shows the item.
            if (currentAccount.isExpired()) {
                mindMapState = 1
            } else {
                val accounts = com.evernote.util.AccountUtils.accountManager().getAccounts().iterator()
                var anyRestricted = false
                while (accounts.hasNext()) {
                    if ((accounts.next() as Account2).isExpired()) {
                        anyRestricted = true
                    }
                }
                mindMapState = if (anyRestricted) {
                    2
                } else if (!AccountUtils.accountManager().account.isLoggedIn()) {
                    4
                } else {
                    3
                }
            }
            mindMapItem.isVisible = mindMapState == 3 && currentNotebookGuid != null
        }

        val moveItem = toolbar.findItem(R.id.move_to)
        if (moveItem != null) {
            val moveEnabled = isListModeActive() && (AccountUtils.features().checkFeatureAccess(
                FeatureGate.FeatureType.WORKSPACES,
                account
            ) || CooperationSpaceListFragment.isSupported())
            // Visibility and enabled state are set independently: a hidden item can still be
            // marked enabled.
            moveItem.isVisible = if (hasFooter && (isLinked || !isListModeActive() || notebookGuid2 == null)) {
                false
            } else {
                moveEnabled
            }
            val moveRestrictions = notebookRestrictions
            val movableToContainer = moveRestrictions != null && CommonUtils.isMovableToContainer(moveRestrictions)
            val isBusinessGuid = StringUtils2.isEqual(notebookGuid2, account.info.businessId.toString())
            // && binds tighter than ||: enabled when (supported and not the business guid) or when
            // the restrictions allow moving to a container.
            moveItem.isEnabled = CooperationSpaceListFragment.isSupported() && !isBusinessGuid || movableToContainer
        }

        val deleteNotebookItem = toolbar.findItem(R.id.delete_notebook)
        // Shown only for a non-linked notebook in list mode with a guid; enabled only when
        // canDeleteNotebook is true.
        if (deleteNotebookItem != null && !isLinked && isListModeActive() && notebookGuid2 != null) {
            deleteNotebookItem.isVisible = true
            deleteNotebookItem.isEnabled = false

            if (canDeleteNotebook) {
                deleteNotebookItem.isEnabled = true
            }
        } else if (deleteNotebookItem != null) {
            deleteNotebookItem.isVisible = false
        }

        // This block only ever turns these items on; it never hides them.
        if (!Evernote.isOfflineMode()) {
            val testSettingIds = intArrayOf(R.id.test_settings, R.id.split_test_settings)
            for (settingId in testSettingIds) {
                val testSettingItem = toolbar.findItem(settingId)
                if (testSettingItem != null) {
                    testSettingItem.setVisible(true)
                }
            }
        }

        if (isLinked && isBusiness) {
            val androidShortcutItem = toolbar.findItem(R.id.create_android_shortcut)
            if (androidShortcutItem != null) {
                androidShortcutItem.isEnabled = false
            }
        }

        val reminderItem = toolbar.findItem(R.id.nb_reminder_notifications)
        if (reminderItem != null) {
            val reminderRestrictions = notebookRestrictions
            // Only linked notebooks with known restrictions allowing in-app reminder notifications
            // get this item. The title reflects the current reminderFilter.
            val reminderAllowed = isLinked && notebookGuid != null && reminderRestrictions != null
                    && !reminderRestrictions.isNoSetReminderNotifyInApp
            reminderItem.isVisible = reminderAllowed
            reminderItem.setTitle(
                if (this.reminderFilter == NotificationLevel.NONE) R.string.enable_reminder_notifications
                else R.string.disable_reminder_notifications
            )
        }

        val allNotesItem = toolbar.findItem(R.id.show_all_notes)
        val allLinkedNotesItem = toolbar.findItem(R.id.show_all_linked_notes)
        val allAccountNotesItem = toolbar.findItem(R.id.show_all_account_notes)
        // The three "show all" items are hidden only when all three are present.
        if (allNotesItem != null && allLinkedNotesItem != null && allAccountNotesItem != null) {
            allNotesItem.isVisible = false
            allLinkedNotesItem.isVisible = false
            allAccountNotesItem.isVisible = false
        }

        val shortcutsItem = toolbar.findItem(R.id.shortcuts)
        val removeShortcutItem = toolbar.findItem(R.id.remove_shortcut)
        if (shortcutsItem != null && removeShortcutItem != null) {
            val shortcuts = account.getSettingsProvider().getShortcuts()
            var shortcutType: ShortcutType? = null
            if (mNoteQueryBuilder != null) {
                shortcutType = getRoomType(mNoteQueryBuilder!!.scope)
            }

            if (shortcutType != null) {
                // Key is the type value, "_" and the guid; type 2 with guid "abc" gives "2_abc". A
                // null guid is concatenated as "null".
                val shortcutId = shortcutType.value.toString() + "_" + mNoteQueryBuilder!!.guid
                if (shortcuts.containsKey(shortcutId)) {
                    shortcutsItem.isVisible = false
                    removeShortcutItem.isVisible = true
                } else {
                    shortcutsItem.isVisible = true
                    removeShortcutItem.isVisible = false
                }
            } else {
                shortcutsItem.isVisible = false
                removeShortcutItem.isVisible = false
            }
        }

        val tagScopeBuilder = mNoteQueryBuilder
        // A null builder counts as scope -1. The !! is reached only after scope 1 matched, so the
        // builder is non-null there.
        val showTagItems = (tagScopeBuilder?.scope ?: -1) == 1 && !isLinked && mNoteQueryBuilder!!.guid != null

        val renameTagItem = toolbar.findItem(R.id.rename_tag)
        if (renameTagItem != null) {
            renameTagItem.isVisible = showTagItems
        }

        val deleteTagItem = toolbar.findItem(R.id.delete_tag)
        if (deleteTagItem != null) {
            deleteTagItem.isVisible = showTagItems
        }

        // For a business query, shortcut and search are hidden. Empty trash shows unless a linked
        // notebook forbids expunging notes.
        if (isHelperActive()) {
            val hiddenIds = intArrayOf(R.id.create_android_shortcut, R.id.search)
            for (hiddenId in hiddenIds) {
                val hiddenItem = toolbar.findItem(hiddenId)
                if (hiddenItem != null) {
                    hiddenItem.setVisible(false)
                }
            }

            val emptyTrashItem = toolbar.findItem(R.id.empty_trash)
            if (emptyTrashItem != null) {
                val showEmptyTrash: Boolean
                if (!isLinked || notebookRestrictions == null) {
                    showEmptyTrash = true
                } else {
                    showEmptyTrash = !notebookRestrictions!!.isNoExpungeNotes
                }

                emptyTrashItem.isVisible = showEmptyTrash
            }
        }

        val selectNotesItem = toolbar.findItem(R.id.select_notes)
        if (selectNotesItem != null) {
            selectNotesItem.isVisible = true
            // Select stays visible but is disabled with zero notes.
            selectNotesItem.isEnabled = getNoteCount() > 0
        }

        val renameNotebookItem = toolbar.findItem(R.id.rename_notebook)
        if (renameNotebookItem != null) {
            if (notebookRestrictions != null && notebookRestrictions!!.isNoRenameNotebook) {
                renameNotebookItem.isVisible = false
            } else {
                renameNotebookItem.isVisible = true
            }
        }

        // These early returns also skip the promotion and lock items below, leaving them as
        // previously set. Keep this in mind before reordering.
        val searchItem = toolbar.findItem(R.id.search)
        if (searchItem == null) {
            return
        }

        val searchIcon = searchItem.icon ?: return

        if (isListModeActive()) {
            val showSearch: Boolean
            // Search is offered only if at least one of the two notebook guids is non-empty.
            if (TextUtils.isEmpty(notebookGuid2) && TextUtils.isEmpty(
                    notebookGuid
                )
            ) {
                showSearch = false
            } else {
                showSearch = true
            }

            if (getHostActivity() is MainActivity) {
                // In MainActivity the search icon is retinted and its visibility set only while
                // iconTinted is false.
                if (!iconTinted) {
                    searchIcon.mutate()
                    searchIcon.setColorFilter(
                        mActivity.resources.getColor(R.color.icons_primary),
                        PorterDuff.Mode.SRC_ATOP
                    )
                    searchItem.isVisible = showSearch
                }
            } else {
                searchIcon.mutate()
                searchIcon.setColorFilter(
                    mActivity.resources.getColor(R.color.redesign_color_green),
                    PorterDuff.Mode.SRC_ATOP
                )
                searchItem.isVisible = showSearch
            }
        } else if (!(mActivity is MainActivity)) {
            searchIcon.mutate()
            searchIcon.setColorFilter(
                mActivity.resources.getColor(R.color.redesign_color_green),
                PorterDuff.Mode.SRC_ATOP
            )
            searchItem.isVisible = true
        }

        val promotionItem = toolbar.findItem(R.id.promotion_activity)
        if (promotionItem != null) {
            if (MimeUtils.isPromotionSupported() && PromotionPreferenceFragment.isPromotionEnabled()) {
                promotionItem.isEnabled = true
                // The config is JSON with "icon" and "deeplink". A parse failure leaves iconUrl
                // null, and optString gives "" for a missing key. Either way the item stays
                // hidden.
                val entranceConfig = ConfigManager.getInstance().getValue("promotion_entrance", "")
                var iconUrl: String? = null
                var deeplink: String?
                try {
                    val jsonObject = JSONObject(entranceConfig)
                    iconUrl = jsonObject.optString("icon")
                    deeplink = jsonObject.optString("deeplink")
                } catch (e: JSONException) {
                    e.printStackTrace()
                    deeplink = null
                }
                if (!TextUtils.isEmpty(iconUrl)
                    && !account.info.isBusinessUser
                    && account.info.isEligibleForPromotion
                    && ConfigManager.getInstance().getValue("promotion_entrance_enable", false)
                ) {
                    promotionItem.isVisible = true
                    // Logged on every menu preparation that shows the item.
                    Tracker.trackEvent(
                        "2020_double_11_promotion",
                        "show_home_lottery_1", "", null
                    )
                    val promotionDeeplink = deeplink
                    // The icon loads asynchronously; the click listener is attached only once the
                    // image is ready. context!! requires the fragment to still be attached. The
                    // target keeps deeplink in a field for the listener built from it.
                    Glide.with(context!!).load(iconUrl).into(object : SimpleTarget<Drawable>() {
                        // Deep link of the promotion entrance
                        @JvmField
                        val deeplink: String? = promotionDeeplink

                        override fun onResourceReady(
                            resource: Drawable,
                            transition: Transition<in Drawable>?
                        ) {
                            val actionView = promotionItem.actionView
                            if (actionView != null) {
                                val promotionIcon =
                                    actionView.findViewById(R.id.promotion_icon) as ImageView
                                promotionIcon.setImageDrawable(resource)
                                actionView.setOnClickListener(PromotionClickListener(PromotionViewHolder(this@NoteListFragment, deeplink)))
                            }
                        }
                    })
                } else {
                    promotionItem.isVisible = false
                }
            } else {
                promotionItem.isVisible = false
            }
        }

        val addLockItem = toolbar.findItem(R.id.add_private_lock_notebook)
        val removeLockItem = toolbar.findItem(R.id.remove_private_lock_notebook)

        // removeLockItem is assumed present whenever addLockItem is. Lock options exist only for a
        // non-linked notebook in list mode with a guid: locked offers removal, otherwise adding.
        if (addLockItem != null) {
            if (!isLinked && !isNotSearchView()) {
                if (TextUtils.isEmpty(notebookGuid2)) {
                    addLockItem.isVisible = false
                    removeLockItem.isVisible = false
                } else if (mLockState == LockState.LOCKED.value) {
                    addLockItem.isVisible = false
                    removeLockItem.isVisible = true
                } else {
                    addLockItem.isVisible = true
                    removeLockItem.isVisible = false
                }
            } else {
                addLockItem.isVisible = false
                removeLockItem.isVisible = false
            }
        }
    }

    protected open fun isDragSortActive(): Boolean {
        val dragList = listView
        // True only when the list is a DragSortListView with dragging enabled.
        return dragList != null && dragList is DragSortListView && dragList.isDragEnabled()
    }

    /**
     * The callback is attached only when a skittles controller exists. isSwiping is set even when
     * no snackbar was shown.
     */
    open fun showSnackbar(summary: MultiNoteAsyncTask.TaskSummary) {
        val bar = summary.showSummarySnackbar(mActivity, headerContainer)
        if (bar != null && skittlesController != null) {
            bar.addCallback(NoteListSnackbarCallback(this))
        }

        isSwiping = true
    }

    override fun getListView(): View? {
        return listView
    }

    /**
     * setVisibility(0) is VISIBLE. The first call builds the card inside a shadow frame in the
     * header container. The margins go on the card itself, a child of a FrameLayout. mContentView
     * is then replaced by the frame, so later calls toggle the whole framed card.
     */
    protected open fun showReminderCard() {
        if (mContentView != null) {
            mContentView!!.setVisibility(0)
        } else if (mMessageBanner != null) {
            mContentView =
                mMessageBanner!!.createView(mActivity, account.info, container)
            val shadowFrame = FrameLayout(mActivity)
            shadowFrame.setBackgroundResource(R.drawable.bg_gray_shadow)
            container!!.addView(shadowFrame)
            shadowFrame.addView(mContentView)
            val margin = appContext!!.resources
                .getDimension(R.dimen.message_card_margin_sides).toInt()
            val cardParams = mContentView!!.layoutParams as FrameLayout.LayoutParams
            cardParams.setMargins(margin, margin, margin, margin)
            mContentView = shadowFrame
        }
    }

    override fun onDataClosed(data: AbstractCursorList?) {
        // Expects noteListAdapter2 to be set. Clamps the selection the same way as onDataChanged,
        // then posts message 100 with arg1 0.
        if (selectedPosition >= 0 && selectedPosition >= noteListAdapter2!!.count) {
            selectNote(noteListAdapter2!!.count - 1, selectedGuid)
        }

        uiHandler.sendEmptyMessage(100)
    }

    /**
     * The timeout is scheduled right after the sync starts, then the views are refreshed.
     */
    override fun refreshOnPull() {
        startPullToRefreshSync()
        scheduleRefreshTimeout()
        refreshViews()
    }

    internal open fun isHelperActive(): Boolean {
        val queryBuilder = mNoteQueryBuilder
        return queryBuilder != null && queryBuilder.isBusiness
    }

    /**
     * Enters multi-select on the toolbar. It does nothing if a mode is already active or there is
     * no toolbar. Pull-to-refresh is turned off for the whole selection, and any previous
     * selection is cleared first.
     */
    protected open fun startMultiSelectNoteActionMode(trash: Boolean, showSelectTitle: Boolean) {
        if (isActionModeActive()) {
            LOG.warn("startMultiSelectNoteActionMode - action mode is already started; aborting", null)
            return
        }
        val toolbar = this.toolbar
        if (toolbar == null) {
            LOG.warn("startMultiSelectNoteActionMode - getToolbar() returned null; aborting", null)
            return
        }
        // Both refresh layouts are turned off, so no refresh can start while notes are being
        // selected.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout!!.isEnabled = false
        }
        if (smartRefreshLayout != null) {
            smartRefreshLayout!!.setEnableRefresh(false)
        }
        dismissSkittles()
        selectedNotes.clear()
        toolbar.startActionMode(object : ActionMode.Callback {
            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                // Every action needs at least one selected note. With an empty selection a toast
                // is shown and true is still returned, so the click counts as handled and the mode
                // stays open.
                if (selectedNotes != null && selectedNotes!!.size == 0) {
                    ToastUtils.cancel()
                    ToastUtils.show(R.string.select_at_least_one_note)
                    return true
                }
                val id = item.itemId
                when (id) {

                    R.id.add_note_shortcuts -> {
                        trackMultiselectAction("add_note_shortcuts")
                        createShortcutsToNotes()
                        return true
                    }
                    R.id.add_to_homescreen -> {
                        trackMultiselectAction("add_android_homescreen")
                        createHomeShortcuts()
                        return true
                    }
                    R.id.copy_note_links -> {
                        trackMultiselectAction("copy_note_links")
                        CopyNoteLinksAsyncTask(this@NoteListFragment, account, getSelectedNoteGuids(),
                                isLinked).executeMultiNoteTask()
                        return true
                    }
                    R.id.move_notes -> {
                        trackMultiselectAction("change_notebook")
                        // Each permission check covers every selected guid. If it is refused, only
                        // a toast is shown and the selection is kept.
                        if (NotePermissionHelper.canEdit(mActivity.account, selectedNotes!!.values)) {
                            moveNotesToNotebook()
                        } else {
                            ToastUtils.show(R.string.no_permission_move)
                        }
                        return true
                    }
                    R.id.remove_note_shortcuts -> {
                        trackMultiselectAction("remove_note_shortcuts")
                        removeShortcuts()
                        return true
                    }
                    R.id.share_notes -> {
                        trackMultiselectAction("share_notes")
                        if (NotePermissionHelper.canShare(mActivity.account, selectedNotes!!.values)) {
                            shareNotes()
                            // Sharing ends multi-select straight away. Move, tag and delete leave
                            // it open and only act once permission passes.
                            endMultiSelect(true)
                        } else {
                            ToastUtils.show(R.string.no_permission_share)
                        }
                        return true
                    }
                    R.id.delete_notes -> {
                        trackMultiselectAction("delete_notes")
                        if (NotePermissionHelper.canUpdate(mActivity.account, selectedNotes!!.values)) {
                            betterShowDialog(2103)
                        } else {
                            ToastUtils.show(R.string.no_permission_delete)
                        }
                        return true
                    }
                    R.id.restore_notes -> {
                        trackMultiselectAction("restore_notes")
                        // The restore task is told it is restoring from trash only when the list's
                        // query scope is 15.
                        val fromTrash = entityHelperBase!!.scope == 15
                        // Copied into a new list, so the task's list does not change if
                        // selectedNotes is edited afterwards.
                        val selected = ArrayList<String>()
                        selected.addAll(selectedNotes!!.values)
                        RestoreNoteAsyncTask(this@NoteListFragment, account,
                                selected, fromTrash).executeMultiNoteTask()
                        return true
                    }
                    R.id.expunge_note -> {
                        trackMultiselectAction("expunge_notes")
                        if (NotePermissionHelper.canExpunge(mActivity.account, selectedNotes!!.values)) {
                            NoteListDialogHelper.showExpungeDialog(this@NoteListFragment,
                                    ArrayList(selectedNotes!!.values), isLinked)
                        } else {
                            ToastUtils.show(R.string.no_permission_delete)
                        }
                        return true
                    }
                    R.id.duplicate_notes -> {
                        trackMultiselectAction("duplicate_notes")
                        openNotebookPicker()
                        return true
                    }
                    R.id.tag_notes -> {
                        trackMultiselectAction("add_tag")
                        if (NotePermissionHelper.canTag(mActivity.account, selectedNotes!!.values)) {
                            startTagEditActivity()
                        } else {
                            ToastUtils.show(R.string.no_permission_tag)
                        }
                        return true
                    }
                    R.id.export_enml -> {
                        // Export runs only when exactly one note is selected; the loop with break
                        // just pulls out that single guid.
                        if (selectedNotes != null && selectedNotes!!.size == 1) {
                            for (guid in selectedNotes!!.values) {
                                SendLogWithNoteTask(account, mActivity, guid, isLinked).execute()
                                break
                            }
                        }
                        return true
                    }
                }

                // False tells the ActionMode that this item was not handled here.
                return false
            }

            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                val inflater = mode.menuInflater
                if (!trash) {
                    // When hosted by MainActivity, a custom bottom view stands in for the inflated
                    // menu. This branch returns true early, so the menu-item fields, tinting,
                    // setActionMode and the title below are never set on this path.
                    if ((getHostActivity() is MainActivity)) {
                        var homeNoteListSelectMenuView = HomeNoteListSelectMenuView(context!!)
                        var mindMapnoteView: View
                        mindMapnoteView = homeNoteListSelectMenuView.findViewById(R.id.generate_mindmap)
                        // The mind map entry is only offered for account type 3
                        val currentAccount: Account2 = AccountUtils.accountManager().account
                        val accountType: Int
                        if (currentAccount.isBusinessAccount()) {
                            accountType = 1
                        } else {
                            val accounts = com.evernote.util.AccountUtils.accountManager().getAccounts().iterator()
                            var hasBusinessAccount = false
                            while (accounts.hasNext()) {
                                if ((accounts.next() as Account2).isBusinessAccount()) {
                                    hasBusinessAccount = true
                                }
                            }
                            // Worked out as 1 if the current account is a business account, 2 if
                            // any other account is, and otherwise 4 or 3 depending on the check
                            // just above. The whole account list is scanned; the loop does not
                            // stop at the first match.
                            accountType = if (hasBusinessAccount) 2
                            else if (!AccountUtils.accountManager().account.isLoggedIn()) 4
                            else 3
                        }
                        mindMapnoteView.isVisible = (accountType == 3)
                        mindMapnoteView.setOnClickListener(MindMapSelectClickListener(this@NoteListFragment, homeNoteListSelectMenuView, mode))
                        homeNoteListSelectMenuView.setDeleteOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                trackMultiselectAction("delete_notes")
                                if (selectedNotes != null && selectedNotes!!.size == 0) {
                                    ToastUtils.cancel()
                                    ToastUtils.show(R.string.select_at_least_one_note)
                                    return
                                }
                                if (NotePermissionHelper.canUpdate(mActivity.account, selectedNotes!!.values)) {
                                    betterShowDialog(2103)
                                } else {
                                    ToastUtils.show(R.string.no_permission_delete)
                                }
                                // The bottom menu is hidden after the action, even when permission
                                // was refused. An empty selection returns before this, leaving the
                                // menu open.
                                homeNoteListSelectMenuView.hideMenuWithoutAnimation()
                            }
                        })

                        homeNoteListSelectMenuView.setMoveOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                trackMultiselectAction("change_notebook")
                                if (selectedNotes != null && selectedNotes!!.size == 0) {
                                    ToastUtils.cancel()
                                    ToastUtils.show(R.string.select_at_least_one_note)
                                    return
                                }
                                if (NotePermissionHelper.canEdit(mActivity.account, selectedNotes!!.values)) {
                                    moveNotesToNotebook()
                                } else {
                                    ToastUtils.show(R.string.no_permission_move)
                                }
                                homeNoteListSelectMenuView.hideMenuWithoutAnimation()
                            }
                        })

                        homeNoteListSelectMenuView.setNoteTagOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                trackMultiselectAction("add_tag")
                                if (selectedNotes != null && selectedNotes!!.size == 0) {
                                    ToastUtils.cancel()
                                    ToastUtils.show(R.string.select_at_least_one_note)
                                    return
                                }
                                if (NotePermissionHelper.canTag(mActivity.account, selectedNotes!!.values)) {
                                    startTagEditActivity()
                                } else {
                                    ToastUtils.show(R.string.no_permission_tag)
                                }
                                homeNoteListSelectMenuView.hideMenuWithoutAnimation()
                            }
                        })

                        homeNoteListSelectMenuView.setNoteQuickClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                trackMultiselectAction("add_note_shortcuts")
                                if (selectedNotes != null && selectedNotes!!.size == 0) {
                                    ToastUtils.cancel()
                                    ToastUtils.show(R.string.select_at_least_one_note)
                                    return
                                }
                                createShortcutsToNotes()
                                homeNoteListSelectMenuView.hideMenuWithoutAnimation()
                            }
                        })

                        homeNoteListSelectMenuView.setRemoveShortCutClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                trackMultiselectAction("remove_note_shortcuts")
                                if (selectedNotes != null && selectedNotes!!.size == 0) {
                                    ToastUtils.cancel()
                                    ToastUtils.show(R.string.select_at_least_one_note)
                                    return
                                }

                                removeShortcuts()
                                homeNoteListSelectMenuView.hideMenuWithoutAnimation()
                            }
                        })

                        homeNoteListSelectMenuView.setNoteAddToLauncherClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                trackMultiselectAction("add_android_homescreen")
                                if (selectedNotes != null && selectedNotes!!.size == 0) {
                                    ToastUtils.cancel()
                                    ToastUtils.show(R.string.select_at_least_one_note)
                                    return
                                }

                                createHomeShortcuts()
                                homeNoteListSelectMenuView.hideMenuWithoutAnimation()
                            }
                        })

                        homeNoteListSelectMenuView.setNoteCopyClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                trackMultiselectAction("duplicate_notes")
                                if (selectedNotes != null && selectedNotes!!.size == 0) {
                                    ToastUtils.cancel()
                                    ToastUtils.show(R.string.select_at_least_one_note)
                                    return
                                }

                                openNotebookPicker()
                            }
                        })

                        homeNoteListSelectMenuView.setNoteCopyLinkClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                trackMultiselectAction("copy_note_links")
                                if (selectedNotes != null && selectedNotes!!.size == 0) {
                                    ToastUtils.cancel()
                                    ToastUtils.show(R.string.select_at_least_one_note)
                                    return
                                }
                                CopyNoteLinksAsyncTask(this@NoteListFragment, account, getSelectedNoteGuids(),
                                        isLinked).executeMultiNoteTask()
                                homeNoteListSelectMenuView.hideMenuWithoutAnimation()
                            }
                        })

                        homeNoteListSelectMenuView.setNoteShareClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                trackMultiselectAction("share_notes")
                                if (selectedNotes != null && selectedNotes!!.size == 0) {
                                    ToastUtils.cancel()
                                    ToastUtils.show(R.string.select_at_least_one_note)
                                    return
                                }

                                if (NotePermissionHelper.canShare(mActivity.account, selectedNotes!!.values)) {
                                    shareNotes()
                                    endMultiSelect(true)
                                } else {
                                    ToastUtils.show(R.string.no_permission_share)
                                }
                                homeNoteListSelectMenuView.hideMenuWithoutAnimation()
                            }
                        })

                        homeNoteListSelectMenuView.setMenuInterface(object : HomeNoteListSelectMenuView.MenuCallback {
                            // Returns 2 if any selected note's key ("<NOTE value>_<guid>") is
                            // already in the shortcut list. It returns 1 if there are shortcuts or
                            // all selected notes are available but none match, and 0 otherwise. An
                            // empty selection gives 1 or 0, never 2.
                            override fun getShortcutState(): Int {
                                val shortcuts = account.settingsProvider.getShortcuts()
                                if (shortcuts != null || allSelectedAvailable()) {
                                    for ((_, value) in selectedNotes) {
                                        val taskId = ItemType.NOTE.value + "_" + value
                                        if (shortcuts != null && shortcuts.contains(taskId)) {
                                            return 2
                                        }
                                    }
                                    return 1
                                }

                                return 0
                            }

                            override fun canShare(): Boolean {
                                // Share from the bottom menu is enabled only for exactly one
                                // selected note.
                                return selectedNotes.size == 1
                            }

                            // Copy is disabled as soon as one selected note's content class starts
                            // with the PESO_RTE prefix. Notes with a null or empty content class
                            // are skipped. Any exception during the lookup also disables copy, and
                            // an empty selection leaves it enabled.
                            override fun isCopyDisabled(): Boolean {
                                try {
                                    var disable = false
                                    for ((_, value) in selectedNotes) {
                                        val noteContent = account.getUiHelper().getContentClass(
                                                value, account.getUiHelper().isLinkedNote(value))
                                        if (!TextUtils.isEmpty(noteContent)) {
                                            if (noteContent.startsWith(ContentClass.PESO_RTE.contentClass)) {
                                                disable = true
                                                break
                                            }
                                        }
                                    }
                                    return disable
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                return true
                            }
                        })
                        (getHostActivity() as MainActivity).showCustomBottomView(homeNoteListSelectMenuView)
                        return true
                    }
                    inflater.inflate(R.menu.multiselect_note_action, menu)
                } else {
                    inflater.inflate(R.menu.multiselect_note_action_trash, menu)

                    // In trash mode, expunge visibility comes from one row's restrictions. With
                    // nothing pressed yet (-1) and a non-empty list, the first row is used. With
                    // an empty list the position stays -1.
                    var position = selectedPosition2
                    if (position < 0 && noteListAdapter!!.getCount() > 0) {
                        position = 0
                    }
                    val restrictions = noteListAdapter!!.getNoteRestrictions(position)
                    // The offset lookup is only made for linked notebooks; otherwise null is
                    // passed.
                    val permissions = NotePermissionHelper.buildPermissions(restrictions, if (isLinked)
                        com.evernote.data.restrictions.NotebookRestrictionsUtil.fromInt(noteListAdapter!!.getOffset(position)) else
                        null, isLinked)
                    menu.findItem(R.id.expunge_note).isVisible = !permissions.noExpungeNote
                }

                val exportItem = menu.findItem(R.id.export_enml)
                // The export entry appears only while the "send_note_specific_log" preference is
                // on (default off).
                if (exportItem != null && AppPreferences.getBoolean("send_note_specific_log", false)) {
                    exportItem.isVisible = true
                    exportItem.isEnabled = true
                }

                menuItemOne = menu.findItem(R.id.share_notes)
                menuItem = menu.findItem(R.id.move_notes)
                addShortcutItem = menu.findItem(R.id.add_note_shortcuts)
                filterMenuItem = menu.findItem(R.id.remove_note_shortcuts)
                tintMenuIcons(this@NoteListFragment, menu,
                        intArrayOf(R.id.move_notes, R.id.delete_notes, R.id.tag_notes))
                mActivity.setActionMode(mode)
                hideMenuItems()
                // When started from a pressed note rather than with the select title, the title
                // shows a count of 1. The shortcut items are then refreshed for the note at
                // selectedPosition2.
                if (showSelectTitle) {
                    mode.setTitle(R.string.select_notes)
                } else {
                    mode.title = getString(R.string.selected_n, 1)
                    val adapter = noteListAdapter
                    if (adapter != null) {
                        refreshShortcutMenuItems(Collections.singletonList(adapter.getGuid(selectedPosition2)))
                    }
                }
                return true
            }

            // However the mode ends, selection is torn down through endMultiSelect(true).
            override fun onDestroyActionMode(mode: ActionMode) {
                endMultiSelect(true)
            }

            // Returns true only when a visibility actually changed, so the menu is redrawn just
            // when needed.
            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                val addToHomeScreen = menu.findItem(R.id.add_to_homescreen)
                val singleNoteSelected = selectedNotes != null && selectedNotes!!.size == 1
                var result = false
                if (addToHomeScreen != null) {
                    // Below Android O, add-to-home-screen is always shown. From O onward it is
                    // shown only for a single selected note.
                    val menuShouldBeVisible = Build.VERSION.SDK_INT < Build.VERSION_CODES.O || singleNoteSelected
                    if (menuShouldBeVisible != addToHomeScreen.isVisible) {
                        addToHomeScreen.isVisible = menuShouldBeVisible
                        result = true
                    }
                }

                if (AppPreferences.getBoolean("send_note_specific_log", false)) {
                    val exportLog = menu.findItem(R.id.export_enml)
                    // With the preference on, the export entry follows the single-selection rule.
                    // It is left alone when the preference is off.
                    if (exportLog != null && exportLog.isVisible != singleNoteSelected) {
                        exportLog.isVisible = singleNoteSelected
                        result = true
                    }
                }

                return result
            }
        })
        setActionModeStyle(true, false)
        // Nothing here runs without a list adapter, including the count and the
        // onMultiSelectStarted notice. The adapter is redrawn so rows can switch to their
        // interactive state.
        if (listAdapter != null) {
            listAdapter!!.setInteractive(true)
            listAdapter!!.notifyDataSetChanged()
            getNoteCount()
            if (context is MainActivity) {
               (context as MainActivity).onMultiSelectStarted()
            }
        }
    }

    fun onRefreshCompleted() {
        updateSsoButtonVisibility()
        updateSkittlesVisibility()
        refreshForAccountChange()
    }

    internal open fun isListModeActive():Boolean{
        return entityHelperBase != null && entityHelperBase!!.scope == 2
    }
    protected open fun dismissSkittles(){
        if (skittlesController != null) {
            skittlesController!!.setOpen(false)
        }
    }

    internal var gtmTestSet: GtmTestSet? = null

    override fun onItemLongClick(view: View, position: Int) {
        Tracker.trackEvent("reminder", "reminder_action", "mark_done", 0L)
        LOG.debug("handleReminderCompletedClick()::position=" + position, null)
        // column 21 holds the reminder completion time, 0 while not done
        var taskCompleteDate = noteListAdapter!!.getLong(position, 21)
        val noteGuid = noteListAdapter!!.getString(position, 0)
        val linkedNotebookGuid = if (isLinked) noteListAdapter!!.getGuid(position) else null
        // An empty guid is never recorded, so the remembered state only covers notes with a guid.
        if (!TextUtils.isEmpty(noteGuid)) {
            val checked = (view as CheckBox).isChecked
            val previousChecked = reminderDoneStates[noteGuid]
            if (previousChecked != null && checked != previousChecked) {
                // The remembered checkbox state overrides the cursor, which can still hold the
                // value from before an earlier toggle. For example, the cursor reads 0, but the
                // box was checked earlier and is now unchecked. The previous state is true and
                // checked is false, so the date becomes 1 and the note is marked undone. On the
                // first click for a note there is no previous state, so the cursor value is used
                // unchanged.
                taskCompleteDate = if (!checked) 1L else 0L
            }
            reminderDoneStates[noteGuid] = checked
        }
        try {
            setProgressWhenFocused(true)
            // This is a stable copy for the callback. It follows the same rule as the branch
            // below: 0 means the note is being marked done.
            val completeDate = taskCompleteDate
            val task = ReminderAsyncTask(Evernote.getAppContext(), account, noteGuid, linkedNotebookGuid,
                object : TaskCallback<Any> {
                    override fun onPostExecute(exception: Exception?, result: Any?) {
                        try {
                            // The task can finish after the fragment has left its activity. In
                            // that case no progress or toast is shown.
                            if (!isAttachedToActivity()) {
                                return
                            }
                            setProgressWhenFocused(false)
                            if (exception != null) {
                                ToastUtils.show(R.string.operation_failed, 1, 0)
                                LOG.warn(
                                    "reminder: could not be marked complete/uncomplete nTaskCompleteDate = $completeDate",
                                    exception
                                )
                            } else {
                                LOG.debug("reminder complete/uncomplete nTaskCompleteDate = $completeDate", null)
                                if (completeDate == 0L) {
                                    ToastUtils.show(R.string.reminder_done, 1, 0)
                                } else {
                                    ToastUtils.show(R.string.reminder_undone, 1, 0)
                                }
                            }
                        } catch (e: Exception) {
                            LOG.debug(
                                StringBuilder("reminder complete/uncomplete error nTaskCompleteDate = ")
                                    .append(completeDate).toString(), e
                            )
                            setProgressWhenFocused(false)
                            ToastUtils.show(R.string.operation_failed, 1, 0)
                        }
                    }

                    override fun onPreExecute() {
                        try {
                            LOG.warn("reminder: could not be marked complete/uncomplete due to cancel", null)
                            // The remembered state is forgotten after a cancel, so the next click
                            // falls back to the cursor's completion time.
                            reminderDoneStates.remove(noteGuid)
                            if (!isAttachedToActivity()) {
                                return
                            }
                            setProgressWhenFocused(false)
                            ToastUtils.show(R.string.operation_failed, 1, 0)
                        } catch (e: Exception) {
                            LOG.debug("reminder cancel error", e)
                            setProgressWhenFocused(false)
                            ToastUtils.show(R.string.operation_failed, 1, 0)
                        }
                    }
                })
            // 0 means the reminder is not done yet, so this click marks it done. Any other value
            // marks it undone.
            if (taskCompleteDate == 0L) {
                task.completeReminder(true, true)
                Tracker.trackEvent("internal_android_click", "NoteListFragment", "done_reminder", 0L)
            } else {
                task.undoReminderDone(true, true)
                Tracker.trackEvent("internal_android_click", "NoteListFragment", "undone_reminder", 0L)
            }
        } catch (e: Exception) {
            setProgressWhenFocused(false)
            ToastUtils.show(R.string.operation_failed, 1, 0)
            LOG.warn("reminder could not be marked complete:", e)
        }
    }

    override fun onPreferenceChanged(preferences: SharedPreferences, key: String?) {
        if ("SYNC_STATUSE" == key || "SYNC_STATUS_FLAGS" == key) {
            // The banner refresh is posted to the main-looper handler because it touches views.
            uiHandler.post { refreshMigrationBanner() }
        }
    }

    protected fun openNotebookPicker() {
        val intent = Intent(mActivity, NotebookPickerActivity::class.java).apply {
            putExtra("EXTRA_SHOW_CO_SPACE", true)
            putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false)
            putExtra("EXTRA_SHOW_MANAGER_SPACE", true)
        }
        handleFragmentAction(this, intent, 8, null)
    }

    override fun onSkittleOpened(controller: SkittlesController) {
        skittlesController = controller
        controller.setItemClickListener(skittleClickListener)

        updateSkittlesVisibility()

        if (actionMode == null) {
            val manager = TutorialManager

            // isActionMode is true while the delayed skittle prompt is still pending. Opening the
            // skittles during that delay, or while a prompt is showing, does not advance the
            // tutorial.
            if (manager.isInTutorial() && !isActionMode) {
                val currentTutorialStepImpl = manager.currentTutorialStepImpl
                if (currentTutorialStepImpl != null
                    && currentTutorialStepImpl.getStepId() == Tutorial.TutorialStepId.SKITTLE_CLICK_PLUS
                ) {
                    manager.currentTutorial!!.advance(this)
                }
            }
        }
    }

    fun moveNotesToNotebook() {
        var sameNb = false
        val intent = Intent(mActivity, NotebookPickerActivity::class.java)
        var firstNbGuid: String? = null
        var nbRestr = -1
        for (pos in selectedNotes!!.keys) {
            val notebookGuid = noteListAdapter!!.getGuid(pos)
            if (firstNbGuid == null) {
                firstNbGuid = notebookGuid
                nbRestr = noteListAdapter!!.getOffset(pos)
            } else if (!firstNbGuid.equals(notebookGuid)) {
                // Despite its name, sameNb becomes true as soon as two selected notes come from
                // different notebooks. When that happens, no notebook is preselected in the
                // picker.
                sameNb = true
                break
            }
        }
        // A notebook is only preselected when every selected note shares one. An empty selection
        // leaves firstNbGuid null and preselects nothing.
        if (!sameNb && firstNbGuid != null) {
            intent.putExtra("EXTRA_SELECTED_NB_GUID", firstNbGuid)
            // -1 means no restrictions value was read for the first note, so the extra is left
            // out.
            if (nbRestr != -1) {
                intent.putExtra("EXTRA_SELECTED_NB_RESTRICTIONS", nbRestr)
            }
        }

        val notes = selectedNotes
        if (notes != null) {
            intent.putExtra("EXTRA_NOTES_MOVE_COUNT", notes.size)
        }
        intent.putExtra("EXTRA_SHOW_CO_SPACE", true)
        if (selectedNotes != null) {
            val noteGuids = ArrayList(selectedNotes!!.values)
            val coSpaces = VelviTraNoteDao().listNotesBySpaceState(1)
            val noteGuidsSource = Observable.just(noteGuids)
            // (is in co space, co space id)
            var velviTraEnable: Observable<Pair<Boolean, String>>? =
                coSpaces.zipWith(noteGuidsSource, VelviTraNotesPairFunction)
            if (velviTraEnable == null) {
                velviTraEnable = Observable.just(Pair(false, ""))
            }
            // This pairs the co-space result with whether any selected note is read-only. The
            // read-only flag is kept in isReordering, and later it disables account switching.
            Observable.zip(velviTraEnable, VelviTraNoteRepository.containsAnyVelviTra(ArrayList(selectedNotes!!.values)),
                BiFunction<Pair<Boolean, String>, Boolean?, Pair<Boolean, String>> { pair, readonly ->
                    isReordering = readonly ?: false
                    pair
                }).subscribe(object : TaskAsyncCallback<Pair<Boolean, String>?>() {
                override fun onComplete() {
                    // The picker is started only after onNext has filled in the co-space extras.
                    // Launching it earlier would send an incomplete intent.
                    handleFragmentAction(this@NoteListFragment, intent, 6, null)
                }

                override fun onNext(data: Pair<Boolean, String>?) {
                    velviTraEnabled = data?.first ?: false
                    // Notes that are already in a co space may only move within that space. The
                    // picker is limited to it and space selection stays enabled.
                    if (velviTraEnabled) {
                        intent.putExtra("EXTRA_CURRENT_CO_SPACE_ID", data!!.second)
                    }
                    if (velviTraEnabled) {
                        intent.putExtra("EXTRA_SPACE_DISABLE", !velviTraEnabled)
                        intent.putExtra("EXTRA_ONLY_SHOW_CURRENT_CO_SPACE", true)
                    } else {
                        // In this branch velviTraEnabled is false, so an empty selection never
                        // disables spaces. Several notes always disable them. A single note
                        // disables them only if it is in a co space, and a lookup error counts as
                        // not in one.
                        val isDisable = if (selectedNotes == null || selectedNotes!!.size == 0) {
                            velviTraEnabled
                        } else if (selectedNotes!!.size > 1) {
                            true
                        } else {
                            val noteGuid = selectedNotes!!.values.iterator().next()
                            try {
                                account.noteHelper()
                                    .isVelviTraNote(noteGuid)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                false
                            }

                        }
                        intent.putExtra("EXTRA_SPACE_DISABLE", isDisable)
                    }
                    intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", !isReordering)
                }
            })
        } else {
            // With no selection map there is no co-space lookup, so the picker opens at once.
            velviTraEnabled = false
            handleFragmentAction(this, intent, 6, null)
        }
    }

    override fun loadTutorialStep(stepId: Tutorial.TutorialStepId, bundle: Bundle?): Tutorial.TutorialStep? {
        // Steps are only built when there is an activity and an active account. Otherwise null is
        // returned and nothing is cached.
        if (mActivity == null || !AccountUtils.accountManager().hasActiveAccount()) {
            return null
        }

        if (TutorialManager.isTutorialDisabled()) {
            if (TutorialManager.DEBUG) {
                LOG.verbose("loadTutorialStep - isTutorialDisabled() returned true; aborting", null)
            }
            return null
        }

        // Steps are cached per id, so repeated loads return the same instance. Ids without a case
        // below store and return null.
        var step: Tutorial.TutorialStep? = helpStateMap[stepId]
        if (step != null) {
            return step
        }
        when (stepId) {
            Tutorial.TutorialStepId.SKITTLE_CLICK_TEXT_NOTE, Tutorial.TutorialStepId.SKITTLE_CLICK_CAMERA, Tutorial.TutorialStepId.SKITTLE_CLICK_REMINDER, Tutorial.TutorialStepId.SKITTLE_CLICK_HANDWRITING -> step = if (stepId === Tutorial.TutorialStepId.SKITTLE_CLICK_REMINDER) {
                ClearHelpTaskCompletion(this, stepId, stepId)
            } else {
                TutorialStepTask(this, stepId, stepId)
            }
            Tutorial.TutorialStepId.SHOW_SKITTLES_DIALOG -> step = object : Tutorial.TutorialStep(stepId) {
                override fun start() {
                    if (skittlesController != null) {
                        betterShowDialog(2111)
                        // The step completes only if a controller exists. Without one it stays
                        // started.
                        complete()
                    }
                }

            }
            Tutorial.TutorialStepId.OPEN_SKITTLE -> step = object : Tutorial.TutorialStep(stepId) {

                override fun start() {
                    uiHandler.postDelayed(Runnable {
                        // The runnable fires after a delay and does nothing once the fragment has
                        // exited.
                        if (mbIsExited) {
                            return@Runnable
                        }
                        val controller = skittlesController
                        if (controller != null) {
                            controller.setOpen(!controller.isOpen)
                        } else {
                            LOG.verbose("loadTutorialStep couldn't get usable skittle", null)
                        }
                        // The step completes even when no controller is available, so the tutorial
                        // keeps moving.
                        complete()
                    }, 500L)
                }
            }

            Tutorial.TutorialStepId.SHOW_NEW_TEXT_NOTE -> {
                val viewId = SkittlesManager.getSkittleViewId(Skittle.TEXT)
                if (viewId == -1) {
                    LOG.warn("The skittle button for text note is not present", null)
                    // This returns without caching, so a later load tries again once the skittle
                    // button exists.
                    return null
                } else {
                    step = object : Tutorial.TutorialStep(stepId) {
                        override fun start() {
                            uiHandler.postDelayed(Runnable {
                                if (mbIsExited) {
                                    return@Runnable
                                }
                                if (skittlesController != null) {
                                    betterShowDialog(2119)
                                    complete()
                                }
                            }, 400L)
                        }
                    }
                }
            }
            Tutorial.TutorialStepId.REMINDER_STEP_1_HIGHLIGHT_SKITTLE -> step = createSkittleAction(stepId, Skittle.REMINDER, 2129)
            Tutorial.TutorialStepId.CHECKLIST_STEP_1_HIGHLIGHT_SKITTLE -> step = createSkittleAction(stepId, Skittle.TEXT, 2128)
            Tutorial.TutorialStepId.SHOW_NEW_CAMERA_NOTE -> {
                val viewId2 = SkittlesManager.getSkittleViewId(Skittle.CAMERA)
                if (viewId2 == -1) {
                    LOG.warn("The skittle button for camera is not present", null)
                    // This returns without caching, so a later load tries again once the camera
                    // skittle exists.
                    return null
                } else {
                    step = object : Tutorial.TutorialStep(stepId) {
                        override fun start() {
                            uiHandler.postDelayed(Runnable {
                                if (mbIsExited) {
                                    return@Runnable
                                }
                                if (skittlesController != null) {
                                    betterShowDialog(2120)
                                    complete()
                                }
                            }, 400L)
                        }
                    }
                }
            }
            Tutorial.TutorialStepId.SKITTLE_CLICK_PLUS -> {
                step = object : Tutorial.TutorialStep(stepId) {

                    /**
                     * Shows the skittle introduction prompt once [delayMs] has passed.
                     */
                    private fun showPrompt(delayMs: Long) {
                        // A positive delay marks the prompt as pending and reposts this method
                        // with 0. The prompt itself is only built on the second pass.
                        if (delayMs > 0L) {
                            isActionMode = true
                            uiHandler.postDelayed({ showPrompt(0L) }, delayMs)
                        } else {
                            isActionMode = false
                            // By the time the delay has passed, the fragment may have exited or
                            // the skittles may be gone.
                            if (skittlesController == null || mbIsExited) {
                                return
                            }

                            // The card container is hidden while the prompt shows. SKITTLE_SUCCESS
                            // makes it visible again.
                            contentContainer3?.apply { AnimatorCompat.visibility(this, View.GONE) }

                            skittlesController!!.setOpen(false)

                            currentPrompt = ReminderCallbacks(this)
                            val builder = PromptView.Builder(mActivity)
                            builder.setPromptListener(currentPrompt)
                            builder.setBackgroundColor(R.color.new_evernote_green)
                            builder.setTitleTextColor(R.color.yxcommon_day_ffffff)
                            builder.setMessageTextColor(R.color.yxcommon_day_ffffff)
                            builder.setTitle(R.string.skittle_tutorial_prompt_title_c)
                            builder.setMessage(R.string.skittle_tutorial_prompt_message)
                            builder.setCancelable(true)
                            builder.setDismissListener(currentPrompt)

                            actionMode = builder.show()
                            trackNauShown(MessageTypes.TutorialMessageKey.SKITTLE_INTRODUCTION_SHOWN, false)
                        }
                    }

                    override fun start() {
                        // A restarted step reappears after a short 150 ms. A first run waits for
                        // the configured prompt delay.
                        if (getState() == Tutorial.TutorialStep.TaskState.RESTARTED) {
                            showPrompt(150L)
                        } else {
                            showPrompt(MessageTypes.getSkittlePromptDelay(true))
                        }
                    }
                }
            }
            Tutorial.TutorialStepId.SKITTLE_SUCCESS -> {
                step = object : Tutorial.TutorialStep(stepId) {
                    override fun start() {
                        val controller = skittlesController
                        if (controller != null) {
                            controller.setOpen(false)
                        }
                        AppPrefs.skittleFleCompleted.setValue(true)
                        InspirationalCards.showIntroCards(account)
                        if (FreeTrialPlacementWithBasicExperiment.showFreeTrialAfterFle()) {
                            val intent = InterstitialActivity.createIntent(
                                mActivity, FreeTrialInterstitialActivity::class.java,
                                "ctxt_free_trial_modal", null, null
                            )
                            (mActivity as EvernoteFragmentActivity).startActivity(intent)
                        }
                        SnackbarUtil.showViewSnackbar(bannerContainer, R.string.skittle_tutorial_description_success, 0)
                        complete()
                        // Dropping the cached step after completion means a later load builds a
                        // fresh one.
                        helpStateMap.remove(stepId)
                        trackNauShown(MessageTypes.TutorialMessageKey.COMPLETED, true)
                        isPromptShowing = false

                        val container = contentContainer3
                        // The container is restored only when no card views are present.
                        if (container != null && cardChildViews <= 0) {
                            AnimatorCompat.visibility(container, View.VISIBLE)
                        }
                    }
                }
            }
            else -> {
            }
        }
        helpStateMap[stepId] = step
        return step
    }

    fun showReminderActionMode() {
        val queryBuilder = entityHelperBase
        // Reminder selection is not offered in a delete scope or while another action mode is
        // active.
        if (queryBuilder != null && isDeleteAction(queryBuilder.getScope())) {
            return
        }

        if (isActionModeActive()) {
            return
        }

        // disable swipe refresh
        val refreshLayout: SwipeRefreshLayout? = swipeRefreshLayout
        // Pull-to-refresh is switched off so a refresh cannot reload the cursor while positions
        // are being selected.
        if (refreshLayout != null) {
            refreshLayout.isEnabled = false
        }
        val smartLayout: SmartRefreshLayout? = smartRefreshLayout
        if (smartLayout != null) {
            smartLayout.setEnableRefresh(false)
        }

        //close skittles
        dismissSkittles()
        // The map's keys are list positions, so entries from an earlier selection would point at
        // the wrong notes.
        multiSelectReminderMap.clear()
        toolbar!!.startActionMode(object : ActionMode.Callback {
            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.set_date -> {
                        val intent = Intent(mActivity, DateTimePickerActivity::class.java)
                        Tracker.trackEvent("reminder", "reminder_action", "change_date", 0L)
                        handleFragmentAction(this@NoteListFragment, intent, 4, null)
                    }
                    R.id.clear_reminder -> {

                        for ((key, guid) in multiSelectReminderMap.entries) {
                            // The key is the list position, which is used here to read the linked
                            // notebook guid when the list is linked.
                            val linkedNotebookGuid = if (isLinked) noteListAdapter!!.getGuid(key) else null
                            removeReminder(guid, linkedNotebookGuid, false, R.string.reminder_removed)
                        }

                        // The selection is cleared after removal, so the map never outlives the
                        // removed reminders.
                        clearSelectedNotebooks()
                    }
                    else -> return false
                }
                return true
            }

            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                mActivity.setActionMode(mode)

                mode.menuInflater.inflate(R.menu.reminder_action, menu)
                // The title starts at one selected note because this mode opens from a single
                // selection.
                val subTitle = mActivity.getString(R.string.selected_n, 1)
                mode.setTitle(subTitle)
                val tintMenuIds = intArrayOf(R.id.set_date, R.id.clear_reminder)
                tintMenuIcons(this@NoteListFragment, menu, tintMenuIds)

                return true
            }

            override fun onDestroyActionMode(mode: ActionMode) {
                // Leaving the mode by any path clears the selection.
                clearSelectedNotebooks()
            }

            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                // Returning false tells the framework that the menu inflated in onCreateActionMode
                // stays as it is.
                return false
            }
        })
        setActionModeStyle(true, true)
    }
    protected var viewHelper: NoteListViewHelper? = null

    /**
     * Saves the first visible position plus the top offset of its view, so the exact pixel
     * position can be restored. With no list, both are 0.
     */
    open fun addScrollPosition(intent: Intent): Intent {
        val list = listView
        val position = list?.firstVisiblePosition ?: 0
        val firstChild = list?.getChildAt(0)
        val offsetTop = firstChild?.top ?: 0
        intent.putExtra("SCROLL_POSITION", position)
        intent.putExtra("SCROLL_OFFSET_TOP", offsetTop)
        return intent
    }

    protected open fun isCurrentScopeDeleteAction(): Boolean {
        val helper = entityHelperBase
        // Returns false when no query builder is set.
        return helper != null && isDeleteAction(helper.getScope())
    }

    override fun onActiveAccountChanged(newAccount: Account2) {
        // An unusable account is ignored entirely, including the read-only update.
        if (!newAccount.isUsable) {
            return
        }
        updateReadOnlyState()

        // Without a host activity, only the read-only state is updated.
        val activity: Activity? = mActivity as EvernoteFragmentActivity?
        if (activity == null) {
            return
        }

        logger.debug("Context changed, reloading note list", null)

        // Starts from a blank Intent when allowAutoOpen differs from the account's expired flag.
        // Otherwise it reuses the pending or activity intent. In both cases FILTER_BY is then
        // overwritten with 8.
        val intent = if (allowAutoOpen != newAccount.isExpired)
            Intent()
        else
            pendingIntent ?: activity.intent
        intent.putExtra("FILTER_BY", 8)
        setPendingIntent(intent)
        if (homeHeaderSelectBar != null) {
            homeHeaderSelectBar!!.refreshAccount(newAccount)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val expiredEnabled = account.isExpired
        val helper = entityHelperBase
        // Forces a refresh when scope 0 is shown on an expired account, or scope 7 on a
        // non-expired one.
        val forceRefresh = helper != null
                && (helper.getScope() == 0 && expiredEnabled || helper.getScope() == 7 && !expiredEnabled)
        val pending = pendingIntent
        if (pending != null) {
            handleIntent(pending)
        } else {
            handleIntent(mActivity.intent)
        }
        val adapter = noteListAdapter
        // Refreshes only when the adapter is still open, no account change is pending, and the
        // fragment's account is still the active one.
        if (adapter != null && !adapter.isClosed() && !accountChanged && AccountUtils.accountManager().getActiveAccount().equals(account)) {
            // A saved position of -1 means none and gives mode 2. Any other value is capped at 2,
            // so 5 gives 2 and 0 gives 0.
            val mode = if (savedScrollPosition == -1) 2 else Math.min(savedScrollPosition, 2)
            var reload = true
            // Reloads only when forced by scope or by forceReload. forceReload is cleared here, so
            // a single request causes a single reload.
            if (!forceRefresh && !forceReload) {
                reload = false
            } else {
                forceReload = false
            }
            scheduleRefresh(mode, 0L, reload)
        }
        val intent = pendingIntent
        // Only a FILTER_BY of 2 starts the check, and it runs on a new thread off the main thread.
        if (intent != null && intent.getIntExtra("FILTER_BY", -1) == 2) {
            logger.info("tttttttt asyncCheckUpdatedGuids()", null)
            val key = intent.getStringExtra("KEY")
            val thread = Thread(CheckUpdatedGuidsTask(this, key))
            thread.start()
        }
    }

    open fun showPrivateLockGuide() {
        if (isDetached) {
            return
        }
        //判断是否已展示新用户引导
        if (PrivateLockManager.isShowIntroduction()) {
            logger.debug("已展示新用户引导,无需展示隐私锁引导", null)
            return
        }
        //判断是否已展示过guide
        if (PrivateLockUtils.isPrivateLockGuideShown()) {
            logger.debug("已展示过隐私锁,无需展示隐私锁引导", null)
            return
        }
        //判断是否登录
        if (!com.evernote.util.AccountUtils.accountManager().isLoggedIn()) {
            logger.debug("未登录,无需展示隐私锁引导", null)
            return
        }
        //判断遮罩是否已显示
        val overlay = guideOverlay
        if (overlay != null && overlay.visibility == View.VISIBLE) {
            logger.debug("正在展示遮罩,无需展示隐私锁引导", null)
            return
        }
        logger.debug("showPrivateLockGuide", null)
        logger.debug("showPrivateLockGuide", null)
        val layout = layoutInflater.inflate(R.layout.notelist_private_lock_guide, null, false)
        layout.setOnClickListener(NoteListActionClickListener(this))
        layout.findViewById<View>(R.id.view_guide_click).setOnClickListener(NoteListOverflowClickListener(this))
        try {
            // Anchor the guide to the last item of the toolbar's menu view
            val menuViewField = toolbar2!!.javaClass.getDeclaredField("mMenuView")
            menuViewField.setAccessible(true)
            val mMenuView = menuViewField[toolbar2] as ViewGroup
            val actionMenuViewChild = mMenuView.getChildAt(mMenuView.childCount - 1)
            val builder = PopupAnchor.Builder(getHostActivity())
            builder.anchor(actionMenuViewChild)
            builder.offsetSource(layout)
            builder.contentId(R.id.ll_guide_top_container)
            builder.centered(true)
            builder.dismissOnTouch(true)
            builder.arrowAtCenter(true)
            builder.offsetView(layout.findViewById(R.id.view_guide_click))
            builder.scale(0.5f)
            actionModeCallbackHolder = builder.build()
            Tracker.trackEvent("privacy_lock", "click", "notebook_list_popup", null)
        } catch (e: Exception) {
            logger.debug("showPrivateLockGuide error " + e.message, null)
        }

        // The guide is marked shown even when the reflection block above failed and nothing was
        // displayed, so the guide is never retried after an error.
        PrivateLockUtils.setPrivateLockGuideShown(true)
    }

    protected open fun changeSortCriteria(sort: NoteListCursor.SortOrder) {
        if (sort === NoteListCursor.SortOrder.BY_NOTE_SIZE) {
            val prefs: SharedPreferences = AppPreferences.getAppPreferences(mActivity)
            val value = prefs.getInt("NoteListFragmentVIEW_OPTIONS", 6)
            // Bit 16 is the note-size flag. The default 6 has it clear.
            val showNotesSize = (value and 16) == 16
            val inLinkedNotebook = isLinked
            // In a linked notebook the options are written back even when the note-size bit is
            // already set.
            if (showNotesSize && !inLinkedNotebook) {
                // Note size is already on and we are not in a linked notebook, do nothing
                logger.debug("changeSortCriteria - sorting by note size and note size is already on for view options", null)
            } else {
                logger.debug("changeSortCriteria - sorting by note size so adding note size to view options", null)
                viewOptions = com.clj.fastble.utils.GeneralUtils.combineFlags(value, 16)
                prefs.edit().putInt("NoteListFragmentVIEW_OPTIONS", viewOptions).apply()
            }
        }
    }

    @RxBusSubscribe(threadMode = RxBusThreadMode.MAIN)
    @Keep
    open fun notesSyncDone(finshedEvent: NotesSyncDoneEvent?) {
        if (isDetached) {
            return
        }
        if (!isNotSearchView() && entityHelperBase != null) {
            PrivateLockManager.queryNoteBookLockStatusById(notebookGuid2!!, object : (Boolean) -> Unit {
                override fun invoke(result: Boolean) {
                    val isLocked = result as Boolean
                    // updateLockView runs only on a change into the locked state. lockState is set
                    // first so the view sees LOCKED. Going to unlocked updates the field without
                    // refreshing the view.
                    if (lockState != LockState.LOCKED.value && isLocked) {
                        lockState = LockState.LOCKED.value
                        updateLockView()
                    }
                    lockState = if (isLocked) LockState.LOCKED.value else LockState.UN_LOCKED.value
                    return
                }
            })
        }
    }

    final override fun refreshForAccountChange() {
        // Mode 0, no delay, no forced reload.
        scheduleRefresh(0, 0L, false)
    }

    protected open fun startTagEditActivity() {
        val context = mActivity
        val adapter = noteListAdapter
        // Keys are adapter positions and values are unused here.
        val selectedIds: Set<Int>? = selectedNotes.keys
        val inLinkedNotebook = isLinked
        val intent: Intent
        if (adapter != null && selectedIds != null) {
            if (selectedIds.size == 1) {
                val position = selectedIds.iterator().next()
                // A negative position yields an intent with no note extras.
                if (position < 0) {
                    TagEditActivity.logger.warn("generateIntentForSingleNoteTagEditing - one or multiple params are bad; returning empty intent", null)
                    intent = Intent(context, TagEditActivity::class.java)
                } else {
                    intent = Intent(context, TagEditActivity::class.java)
                    intent.putExtra("GUID", adapter.getString(position, 0))
                    intent.putExtra("TAG_LIST", adapter.getTags(position))
                    intent.putExtra("UPDATE_TAGS", true)
                    intent.putExtra("HAS_SMART_TAG_FEATURE", false)
                    if (inLinkedNotebook) {
                        intent.putExtra("LINKED_NOTEBOOK_GUID", adapter.getGuid(position))
                    }
                }
            } else {
                intent = Intent(context, TagEditActivity::class.java)
                intent.putExtra("NOTE_COUNT", selectedIds.size)
                val guids = ArrayList<String>()
                var index = 0
                // OLD_TAGS_PREFIX_<index> and NOTE_GUID_LIST are filled in the same iteration
                // order, so tags at index i belong to guids[i].
                for (id in selectedIds) {
                    guids.add(adapter.getGuid(id))
                    intent.putStringArrayListExtra("OLD_TAGS_PREFIX_$index", adapter.getTags(id))
                    index++
                }
                intent.putStringArrayListExtra("NOTE_GUID_LIST", guids)
                intent.putExtra("UPDATE_TAGS", true)
                intent.putExtra("HAS_SMART_TAG_FEATURE", false)
                if (inLinkedNotebook) {
                    // Only the first iterated note's linked notebook GUID is sent, for every
                    // selected note.
                    intent.putExtra("LINKED_NOTEBOOK_GUID", adapter.getGuid(selectedIds.iterator().next()))
                }
            }
        } else {
            TagEditActivity.logger.warn("generateIntentForMultiNoteTagEditing - one or multiple params are null; returning empty intent", null)
            intent = Intent(context, TagEditActivity::class.java)
        }
        // Request code 1 identifies the tag-edit result.
        handleFragmentAction(this, intent, 1, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_SET_REMINDER -> {
                if (resultCode == Activity.RESULT_OK) {
                    val reminderTime = data!!.getLongExtra("EXTRA_RESULT_DATE", 0L)
                    // A non-empty multi-select map takes priority over the single
                    // reminderNoteGuid. The date defaults to 0 when the extra is absent, and
                    // data!! throws if an OK result comes without an intent.
                    if (multiSelectReminderMap.isNotEmpty()) {
                        for ((position, noteGuid) in multiSelectReminderMap) {
                            // A linked notebook guid is looked up per list position only when the
                            // list shows linked notes. Otherwise null is passed.
                            setReminder(reminderTime, noteGuid, if (isLinked) noteListAdapter!!.getGuid(position) else null)
                        }
                        clearSelectedNotebooks()
                    } else {
                        reminderNoteGuid?.let {
                            setReminder(reminderTime, it, reminderNotebookGuid)
                        }
                    }
                }
            }

            REQUEST_CODE_SORT_BY -> if (data != null && data.hasExtra("SELECT_INDEX_EXTRA")) {
                val position = data.getIntExtra("SELECT_INDEX_EXTRA", 0)

                // Dialog index to sort order: 0 updated, 1 created, 2 title, 3 notebook, 4 size.
                // Any other index leaves the sort mode unchanged.
                when (position) {
                    0 -> setSortMode(NoteListCursor.SortOrder.BY_DATE_UPDATED_91)
                    1 -> setSortMode(NoteListCursor.SortOrder.BY_DATE_CREATED_91)
                    2 -> setSortMode(NoteListCursor.SortOrder.BY_TITLE_AZ)
                    3 -> setSortMode(NoteListCursor.SortOrder.BY_NOTEBOOK_AZ)
                    4 -> setSortMode(NoteListCursor.SortOrder.BY_NOTE_SIZE)
                }
            }

            REQUEST_CODE_CHOOSE_NOTEBOOK -> {
                LOG.debug("onActivityResult - REQUEST_CODE_CHOOSE_NOTEBOOK branch with resultCode = " +
                        resultCode, null)

                when {
                    resultCode == Activity.RESULT_OK && data != null -> {
                        when {
                            data.getBooleanExtra("EXTRA_MOVE_TO_SPACE", false) -> {
                                val velviTraId = data.getStringExtra("EXTRA_CO_SPACE_ID")
                                val velviTraNotebookId = data.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID")
                                val velviTraName = data.getStringExtra("EXTRA_CO_SPACE_NAME")
                                // The copy is taken before endMultiSelect(true) runs below, so
                                // the async callbacks work on the selection as it stood when this
                                // result arrived, not on later changes to selectedNotes.
                                val notes = HashMap(selectedNotes)
                                LOG.debug("coop_space: start to move note from personal notebook to co_space. velviTraId : $velviTraId", null)
                                val noteToSyncIds = HashMap<String, Boolean>()
                                // Each note gets its own space lookup on the io scheduler, with
                                // results delivered on the main thread. onErrorReturnItem("")
                                // turns a failed lookup into an empty space id, so the callback
                                // still runs for that note. Every callback shares the same
                                // noteToSyncIds and notes maps.
                                for (noteId in notes.values) {
                                    VelviTraNoteHelper()
                                            .getSpaceIdForNote(noteId)
                                            .subscribeOn(RxSchedulers.io())
                                            .observeOn(MainThreadSchedulers.mainThread())
                                            .onErrorReturnItem("")
                                            .subscribe(MoveNoteToSpaceCallback(this, noteId, velviTraId, velviTraNotebookId, noteToSyncIds, velviTraName, notes),
                                                    RxDefaults.ON_ERROR_MISSING, RxDefaults.EMPTY_ACTION, RxDefaults.emptyConsumer())

                                }
                            }
                            // The default is true, so a result without EXTRA_DID_CHANGE counts as
                            // a change. The move-to-space case is checked first and wins when both
                            // flags are set.
                            data.getBooleanExtra("EXTRA_DID_CHANGE", true) -> {
                                val velviTraId = data.getStringExtra("EXTRA_CO_SPACE_ID")
                                val velviTraNotebookId = data.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID")
                                data.getStringExtra("EXTRA_CO_SPACE_NAME")
                                val notes = HashMap(selectedNotes)
                                // The co-space move is used only when the feature is on and a
                                // non-empty space id came back. Otherwise the reordering path or
                                // the plain move handles the snapshot.
                                if (velviTraEnabled && !TextUtils.isEmpty(velviTraId)) {
                                    val noteToSyncIds = HashMap<String, Boolean>()
                                    // create the shared request instance on first use
                                    if (VelvitraRequests.getInstance() == null) {
                                        synchronized(VelvitraRequests::class.java) {
                                            VelvitraRequests.setInstance(VelvitraRequests())
                                        }
                                    }
                                    VelvitraRequests.getInstance()!!.moveNotesToNotebook(velviTraId, notes.values.toTypedArray(), velviTraNotebookId, NoteListLoadCallback(this, notes, noteToSyncIds))
                                } else if (isReordering) {
                                    val localUserMap = HashMap<Any?, Any?>()
                                    val noteToSpace = HashMap<Any?, Any?>()
                                    VelviTraNoteRepository.partitionGuids(notes).subscribe(MoveNotesFromSpaceTask(this, localUserMap, noteToSpace, data))
                                } else {
                                    handleMoveIntent(data, notes)
                                }
                            }
                            else -> {
                                LOG.debug("onActivityResult - result OK, but user picked same notebook)", null)
                            }
                        }

                        // This runs for every OK result with data, including the same-notebook
                        // case, so the action mode always closes after a pick.
                        endMultiSelect(true)
                    }
                    else -> {
                        LOG.debug("onActivityResult - result is not OK or data is null (e.g. user cancel or some internal error)", null)
                    }
                }
            }

            REQUEST_CODE_ADD_TAG -> {
                LOG.debug("onActivityResult - REQUEST_CODE_ADD_TAG branch with resultCode " +
                        resultCode, null)
                
                // Every result code except 1001 ends the action mode.
                if (resultCode != 1001) {
                    endMultiSelect(true)
                }
            }
            
            REQUEST_CODE_DUPLICATE_NOTE -> {
                LOG.debug("onActivityResult - REQUEST_CODE_DUPLICATE_NOTE branch with resultCode = " +
                        resultCode, null)

                if (resultCode == Activity.RESULT_OK && data != null) {
                    val notebookGuid = data.getStringExtra("EXTRA_NB_GUID")
                    val hasLinkedNb = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false)
                    // The write-permission check applies only when the target is a linked
                    // notebook. Personal targets skip it and go straight to duplication.
                    if (hasLinkedNb && (NotePermissionHelper.getNotebookRestrictions(account, notebookGuid).blockingGet() as NotebookRestrictions?)?.isNoCreateNotes == true) {
                        LOG.warn("duplicateNotesAfterPickingNotebook - no write permission to target notebook; aborting", null)
                        ToastUtils.show(R.string.no_write_permission_notebook)
                    } else {
                        val velviTraId = data.getStringExtra("EXTRA_CO_SPACE_ID")
                        val velviTraNotebookId = data.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID")
                        DuplicateNotesAsyncTask(this, account, getSelectedNoteGuids(), isLinked, notebookGuid, hasLinkedNb, velviTraId, velviTraNotebookId).executeMultiNoteTask()
                    }
                    // The action mode ends whether the duplication started or was refused.
                    endMultiSelect(true)
                } else {
                    LOG.debug("onActivityResult - result is not OK or data is null (e.g. user cancel or some internal error)", null)
                }
            }

            10 -> {
                reminderCreationInProgress = false
                // While the reminder tutorial step is active, completing it takes precedence and
                // the dialog is not shown. The in-progress flag is reset whatever the result.
                val step = helpStateMap[Tutorial.TutorialStepId.SKITTLE_CLICK_REMINDER]
                if (step != null) {
                    step.complete()
                } else if (resultCode == Activity.RESULT_OK) {
                    betterShowDialog(2130)
                }
            }

            REQUEST_CODE_BEGIN_SHARE -> {
                LOG.debug("onActivityResult - REQUEST_CODE_BEGIN_SHARE branch with resultCode = " +
                        resultCode, null)
                if (resultCode == Activity.RESULT_OK) {
                    endMultiSelect(true)
                }
            }

            REQUEST_CODE_MOVE_TO_LINKED_NOTEBOOK -> if (resultCode == Activity.RESULT_OK) {
                val account = data!!.getStringExtra("EXTRA_NB_GUID")
                val permissions = data.getIntExtra("EXTRA_NB_PERMISSIONS", -1)
                // Both values must be present, and -1 is the marker for a missing permissions
                // extra. A partial result leaves the earlier account key and restrictions in
                // place.
                if (!TextUtils.isEmpty(account) && permissions > -1) {
                    lastAccountKey = account
                    linkedNotebookModel = com.evernote.data.restrictions.NotebookRestrictionsUtil.fromInt(permissions)
                }
                // The default-notebook prompt is re-enabled only after an OK result. Any other
                // result suppresses it.
                disableDefaultBizNbPrompt = false
            } else {
                disableDefaultBizNbPrompt = true
            }

            // data!! is read regardless of resultCode, so this branch expects an intent even on a
            // cancelled result.
            REQUEST_CODE_NEW_TASKIFY -> if (data!!.getBooleanExtra("create_taskify_result", false)) {
                ToastUtils.show(R.string.add_to_task_success, 0, 0)
            } else {
                ToastUtils.show(R.string.add_to_task_failed, 0, 0)
            }

            // The intent is kept only when it carries SCROLL_POSITION, to be acted on later
            // instead of here.
            2101 -> if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("SCROLL_POSITION")) {
                pendingActionIntent = data
            }

            REQUEST_CODE_CHOOSE_WORKSPACE -> {
                LOG.debug("onActivityResult - REQUEST_CODE_CHOOSE_WORKSPACE branch with resultCode = " +
                        resultCode, null)

                when {
                    resultCode == Activity.RESULT_OK && data != null -> when {
                        data.getBooleanExtra("EXTRA_DID_CHANGE", true) -> {

                            // Saving goes ahead when a workspace guid was chosen, or the notebook
                            // is not linked, or the linked-notebook count is still below the
                            // account maximum. A missing EXTRA_IS_LINKED_NB defaults to true, so
                            // it counts as linked and falls through to the limit check.
                            if (!StringUtils2.isEmpty(data.getStringExtra("EXTRA_WORK_SPACE_GUID"))
                                    || !data.getBooleanExtra("EXTRA_IS_LINKED_NB", true)
                                    || account.getNoteStoreProvider().getLinkedNotebookCount() < account.info().getUserLinkedNotebookMax()) {

                                val selectedWorkspaceGuid = data.getStringExtra("EXTRA_WORK_SPACE_GUID")
                                val selectedWorkspaceName = data.getStringExtra("EXTRA_WORK_SPACE_NAME")
                                val params = createNotebookParams()
                                
                                val intent = Intent("com.obnevio.action.SAVE_NOTEBOOK")
                                
                                AccountUtils.accountManager().putAccountInfo(intent, account)
                                
                                intent.putExtra("guid", params.guid)
                                intent.putExtra("name", params.name)
                                // An empty workspace guid is sent as null. The notice below uses
                                // the same test to choose between the "removed from" and "moved
                                // to" wording.
                                intent.putExtra("workspace", if (StringUtils2.isEmpty(selectedWorkspaceGuid)) null else selectedWorkspaceGuid)
                                intent.putExtra("stack", params.stack)
                                intent.putExtra("is_linked", params.isLinked)
                                intent.putExtra("is_business", params.isBusiness)

                                EvernoteService.enqueueJob(intent)
                                
                                val notice = if (StringUtils2.isEmpty(selectedWorkspaceGuid)) {
                                    getString(R.string.notebook_removed_from, selectedWorkspaceName)
                                } else getString(R.string.notebook_moved_to, selectedWorkspaceName)

                                SnackbarUtil.showSnackbarWithAction(contentContainer2, notice, null, null, 0)
                            } else {
                                LOG.debug("onActivityResult - result OK, exceeds number of allowed linked notebooks)", null)
                                betterShowDialog(2136)
                            }
                        }

                        else -> {
                            LOG.debug("onActivityResult - result OK, but user picked same space)", null)
                        }
                    }

                    else -> LOG.debug("onActivityResult - result is not OK or data is null (e.g. user cancel or some internal error)", null)
                }
            }
            REQUEST_CODE_CHOOSE_PERSONAL_NOTEBOOK -> {
                when {
                    resultCode == Activity.RESULT_OK && data != null -> {

                        if (data.getBooleanExtra("EXTRA_DID_CHANGE", true)) {
                            val velviTraId = data.getStringExtra("EXTRA_CO_SPACE_ID")
                            val velviTraName = data.getStringExtra("EXTRA_CO_SPACE_NAME")
                            LOG.info("coop_space: " +
                                    "将guid为(${createNotebookParams().guid})的笔记移入到" +
                                    "id : ($velviTraId) " +
                                    "名称 : ($velviTraName)的空间", null)

                            // create the shared request instance on first use
                            if (VelvitraRequests.getInstance() == null) {
                                synchronized(VelvitraRequests::class.java) {
                                    VelvitraRequests.setInstance(VelvitraRequests())
                                }
                            }
                            // cancel() holds the completion handling. Inside MainActivity it
                            // clears the session token and posts the home intent on the bus. In
                            // any other host activity it finishes that activity. The sync request
                            // runs in every case, even when mActivity is null.
                            VelvitraRequests.getInstance()!!.migrateNotebook(velviTraId, createNotebookParams().name, createNotebookParams().guid, object : RetryHandler {
                                override fun cancel() {
                                    LOG.info("coop_space: 空间外笔记本移入空间成功", null)
                                    Tracker.trackEvent("SPACE", "Move_Notebook", "move_in_success", null)
                                    ToastUtils.show(R.string.move_notebook_successfully)
                                    mActivity?.let {
                                        if (it is MainActivity) {
                                            SessionHolder.clearSessionToken()
                                            val homeRxBusBean = HomeRxBusBean()
                                            homeRxBusBean.intent = FeatureFlags.getLaunchIntent(this@NoteListFragment.context)
                                            RxBus.getDefault().post(homeRxBusBean)
                                        } else {
                                            this@NoteListFragment.finishActivity()
                                        }
                                    }
                                    SyncService.sync(this@NoteListFragment.context, null, "update notebooks")
                                }

                                override fun onError(error: ApiErrors.ApiError) {
                                    LOG.info("coop_space: 空间外笔记本移入空间失败 ${error?.message}", null)
                                    // Error codes that pass this check get no toast. Only the log
                                    // line is written for them.
                                    if (!com.caverock.androidsvg.g.d(error?.code ?: 0)) {
                                        ToastUtils.show(R.string.failed_to_move_notebook)
                                    }
                                }
                            })
                        } else {
                            LOG.debug("onActivityResult - result OK, but user picked same space)", null)
                        }
                    }

                    else -> LOG.debug("onActivityResult - result is not OK or data is null (e.g. user cancel or some internal error)", null)
                }
            }

        }
        // The superclass sees every result after the branch above, including request codes this
        // fragment does not handle.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // On a tablet rotated to portrait with an action mode open, the tablet main view is
        // opened.
        if (isPortrait(mActivity)) {
            val tabletMode = TabletUtils.isTablet()
            if (tabletMode) {
                if (isActionModeActive()) openMainFromTablet()
            }
        }

        if (skittlesController != null) {
            // Configuration changes reach the skittles controller only while no helper is active.
            if (!isHelperActive()) {
                skittlesController!!.onConfigurationChanged(newConfig)
            }
        }
        // The header update needs both the empty-state layout and an attached activity. The
        // empty-image visibility is refreshed in every case.
        if (emptyStateLayout != null && mActivity != null) updateHeaderVisibility()
        updateEmptyImageVisibility()
    }
    
    override fun onContextItemSelected(item: MenuItem): Boolean {
        try {
            // The cast throws when the menu was not opened from an AdapterView. The catch then
            // consumes the event, so the item runs no action.
            val menuInfo = item.menuInfo as AdapterView.AdapterContextMenuInfo
            val pos = menuInfo.position
            val childPos = toListPosition(pos)
            // toListPosition returns -1 for a row that does not map to a child. In that case
            // selectedPosition2 is left as it was.
            if (childPos != -1) {            
                selectedPosition2 = listAdapter!!.getChildIdAt(childPos)
            }
        } catch (e: Exception) {
            return true
        }
        
        // A negative position means no note is selected, so the event is consumed without any
        // action.
        if (selectedPosition2 < 0) {
            return true
        } 

        when (item.itemId) {
            R.id.create_task -> {
                Tracker.trackEvent("internal_android_context", "NoteListFragment", "createTask", 0L)
                try {
                    val guid = if (isLinked) noteListAdapter!!.getGuid(selectedPosition2) else null
                    val i = com.evernote.ui.helper.TaskIntents.createTaskIntent(account, noteListAdapter, selectedPosition2, guid)
                    mActivity.handleFragmentAction(this, i, REQUEST_CODE_NEW_TASKIFY, null)
                } catch (e: Exception) {
                    // Any failure while building or launching the task intent is reported with the
                    // same toast.
                    ToastUtils.show(R.string.no_activity_found, 0, 0)
                }

                return true
            } 
            
            R.id.goto_source -> {
                Tracker.trackEvent("internal_android_context", "NoteListFragment", "goToSource", 0L)
                try {
                    var sourceUrl = noteListAdapter!!.getSourceUrl(selectedPosition2)
                    if (!sourceUrl!!.startsWith("http")) {
                        sourceUrl = "http://$sourceUrl"
                    }
                    val i = Intent(Intent.ACTION_VIEW).setData(Uri.parse(sourceUrl))
                    mActivity.startActivity(i)
                } catch (e: Exception) {
                    LOG.error(StringBuilder("Got to source error:=").append(e).toString(), e)
                }
                return true
            }

            R.id.clear_reminder -> {
                Tracker.trackEvent("reminder", "reminder_action", "clear_reminder", 0L)
                val guid = if (isLinked) noteListAdapter!!.getGuid(selectedPosition2) else null
                removeReminder(noteListAdapter!!.getGuid(selectedPosition2), guid, false, R.string.reminder_removed)
                return true
            }
        }
        return super.onContextItemSelected(item)
    }
    protected var lastLongPressPosition = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so injected fields are set before anything below
        // uses them.
        ComponentResolver.getFromFragment(this,
            NoteListFragmentVisitor::class.java).visit(this)
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        StateSaver.restoreInstanceState(this, savedInstanceState)
        if (mActivity is SkittleHost) {
            skittleHelper = mActivity as SkittleHost?
        }

        PresetNoteManager.presetLiveData!!
            .observe(this, LiveDataObserverDispatcher(this, 0))
        // Restores the reminder sort saved under this key, defaulting to by-notebook order.
        sortHelper = ReminderDisplayOptions(SortOrder.load("NoteListFragmentREMINDER",
            SortOrder.BY_REMINDER_NOTEBOOK), false, false)
        notebookHelper = NotebookSubmitHelper(this, account)
        entityHelperBase = null
        val intent = mActivity.intent
        val extras = intent.extras
        // Only overwritten when the extra is present; otherwise any earlier value is kept.
        if (intent.hasExtra("NOTE_STOREURL")) {
            storeUrl = intent.getStringExtra("NOTE_STOREURL")
        }
        notebookName = intent.getStringExtra("NAME")
        helpHandle =
            object : ThrottledTaskQueue<Void>(TimeUnit.SECONDS.toMillis(30),
                true) {
                override fun process(value: Void?) {
                    var loadGuids: MutableList<String>? = null
                    val cursor = noteListAdapter
                    if (cursor != null) {
                        // collect up to 50 guids around the list position, alternating before and after it
                        var before = listPosition
                        val guids = ArrayList<String>()
                        loadGuids = guids
                        val positions = intArrayOf(-1, -1)
                        val count = cursor.count
                        if (count > 0) {
                            var after = before + 1
                            var added = 0
                            // Takes up to 50 GUIDs, alternating before and after the list
                            // position. With listPosition 10 and 100 rows, the order is 10, 11, 9,
                            // 12, 8, … When one side runs out, the other side keeps filling until
                            // 50 or the end.
                            while ((before >= 0 || after < count) && added < 50) {
                                positions[0] = if (before >= 0) before else -1
                                positions[1] = if (after < count) after else -1
                                for (position in positions) {
                                    if (position != -1) {
                                        guids.add(cursor.getGuid(position))
                                        // This cap is checked after every single add, so an odd
                                        // limit is not overshot by the second position of a pair.
                                        if (++added >= 50) {
                                            break
                                        }
                                    }
                                }
                                before--
                                after++
                            }
                        }
                        // Only unlinked lists pass the GUIDs through the account's note filter.
                        // Linked lists query every collected GUID.
                        if (!isLinked && guids.isNotEmpty()) {
                            loadGuids = account.notes().filterGuids(guids)
                        }
                    }
                    var sync: SyncConnection<*>? = null
                    try {
                        // With nothing to load or no account info, no lock query is made. The
                        // refresh is still posted and the poll is still resubmitted.
                        if (!loadGuids.isNullOrEmpty() && null != account.info()) {
                            val context = Evernote.getAppContext()
                            val accountSession =
                                EvernoteService.getSession(context, account.info())
                            var session: BaseSession? = accountSession
                            // Business notebooks query lock status through the business session
                            // rather than the personal one.
                            if (isBusinessNotebook) {
                                session = accountSession.getBusinessSession(context)
                            }
                            sync = session!!.getSyncConnection()
                            val client =
                                sync.getNoteStore() as NoteStoreClient?
                            val result = client!!
                                .getNoteLockStatuses(session.getAuthenticationToken(),
                                    loadGuids)
                            // Every polled GUID is evicted first. A note whose lock result has no
                            // viewers then loses its stale avatars instead of keeping old ones.
                            val iterator: Iterator<String> = loadGuids.iterator()
                            while (iterator.hasNext()) {
                                avatarCache.remove(iterator.next())
                            }
                            for ((key, value1) in result) {
                                val viewers: HashMap<Int, AvatarEntry>? =
                                    NoteLockManager.loadViewers(value1,
                                        account)
                                // Only notes with viewers get an entry, so a missing key means no
                                // avatars to show.
                                if (viewers != null) {
                                    avatarCache[key] = viewers
                                }
                            }
                        }
                        // The adapter is refreshed through the handler, not touched directly from
                        // the polling code.
                        handler.post(NoteListAdapterRefreshTask(this@NoteListFragment))
                    } catch (e: Exception) {
                        ThrottledTaskQueue.LOG.error("Polling has failed, attempting reschedule",
                            e)
                    } finally {
                        // The connection is closed and the poll resubmitted even after a failure.
                        // This keeps polling alive every 30 seconds (30,000 ms throttle) as long
                        // as the queue runs.
                        sync?.close()
                        submit(null)
                    }
                }
            }
        // Only on a fresh creation opened from a notification: the pending upload count and inbox
        // lines are cleared. A recreated fragment keeps them.
        if (null == savedInstanceState && null != extras && extras.containsKey("notification_id")) {
            extras.remove("notification_id")
            val prefs =
                AppPreferences.getAppPreferences(mActivity.applicationContext)
            val editor = prefs.edit()
            var shouldCommit = false
            if (prefs.contains("upload_count")) {
                shouldCommit = true
                editor.remove("upload_count")
            }
            if (prefs.contains("notification_inbox_lines")) {
                shouldCommit = true
                editor.remove("notification_inbox_lines")
            }
            // Writes only when at least one key was actually removed.
            if (shouldCommit) {
                editor.apply()
            }
        } else if (null != savedInstanceState && !savedInstanceState.isEmpty) {
            isEmpty =
                savedInstanceState.getBoolean("SI_IS_EMPTY", isEmpty)
            askedToSetDefaultBizNb =
                savedInstanceState.getBoolean("SI_ASKED_TO_SET_DEFAULT_BIZ_NB")
            disableDefaultBizNbPrompt =
                savedInstanceState.getBoolean("SI_DISABLE_DEFAULT_BIZ_NB_PROMPT")
            hideHeader = savedInstanceState.getBoolean("SI_HIDE_HEADER")
            showGroupHeaders =
                savedInstanceState.getBoolean("SI_SHOW_GROUP_HEADERS", true)
            showSelection =
                savedInstanceState.getBoolean("SI_SHOW_SELECTION", false)
            pendingIntent = savedInstanceState.getParcelable("SI_INTENT")
            if (pendingIntent != null) {
                pendingIntent!!.setExtrasClassLoader(javaClass.classLoader)
            }
            selectedPosition = savedInstanceState.getInt("SI_SELECTED_POSITION", 0)
            selectedGuid = savedInstanceState.getString("SI_SELECTED_GUID")
            contextMenuEnabled =
                savedInstanceState.getBoolean("SI_CONTEXT_MENU_ENABLED", true)
            // Defaults to -1 when absent, which the polling loop handles as "start at row 0".
            listPosition = savedInstanceState.getInt("SI_LIST_POS", -1)
            reminderNoteGuid = savedInstanceState.getString("SI_REMINDER_NOTE_GUID")
            reminderNotebookGuid = savedInstanceState.getString("SI_REMINDER_NB_GUID")
        }
        // Read-only state is computed only on first creation; a restore relies on the restored
        // fields.
        if (savedInstanceState == null) {
            updateReadOnlyState()
        }
        if (mActivity != null) {
            // Both receivers are registered on the activity, not the fragment, and are held in
            // fields so they can be unregistered later.
            val filter = IntentFilter("com.obnevio.action.ACTION_SERVICE_LEVEL_CHANGED")
            refreshReceiver = FreeTrialsCardReceiver(this)
            mActivity.registerReceiver(refreshReceiver, filter)
        }
        if (mActivity != null) {
            val filter = IntentFilter("com.obnevio.action.NOTEBOOK_RENAMED")
            noteReceiver = NotebookRenameReceiver(this)
            mActivity.registerReceiver(noteReceiver, filter)
        }
        FreshmanChecker().checkFreshman(this)
    }

    // The check in onCreate only primes the per-account freshman flag that FreshmanChecker keeps
    // (PreviewNoteWebActivity reads it to show its instruction cover); the note list shows nothing
    // for it, so its answers are only logged.
    override fun onResult(isFreshman: Boolean) {
        LOG.debug("checkFreshman - isFreshman: $isFreshman", null)
    }

    override fun onCachedResult(isFreshman: Boolean) {
        LOG.debug("checkFreshman - cached isFreshman: $isFreshman", null)
    }

    override fun onRequestFailed() {
        LOG.warn("checkFreshman - request failed", null)
    }

    override fun onCreateContextMenu(menu: ContextMenu,
        view: View,
        menuInfo: ContextMenu.ContextMenuInfo?) {
        // Each guard returns before any selection state changes, so an aborted long press leaves
        // the list untouched.
        if (createShortcut) {
            LOG.warn(
                "onCreateContextMenu - mbIsCreateShortcut is true; aborting",
                null)
            return
        }
        if (mActivity == null) {
            LOG.warn("onCreateContextMenu - mActivity is null; aborting",
                null)
            return
        }
        if (!account.isValid()) {
            LOG.warn(
                "onCreateContextMenu - invalid account; aborting",
                null)
            return
        }
        if (isActionModeActive()) {
            LOG.warn(
                "onCreateContextMenu - action mode is already started; aborting",
                null)
            return
        }
        // Reset so a value from an earlier long press is never reused when this one fails.
        lastLongPressPosition = -1
        if (menuInfo is AdapterView.AdapterContextMenuInfo) {
            // -1 means the pressed row does not map to a list item, for example a header.
            val pos = toListPosition(menuInfo.position)
            if (pos == -1) {
                LOG.warn(
                    "onCreateContextMenu - position is -1; aborting", null)
                return
            }
            val group = listAdapter!!.getGroupIndex(pos)
            val isReminderGroup = listAdapter!!.isGroupEnabled(group)
            // A press on an enabled group selects through setSelection and returns without
            // starting multi-select mode.
            if (isReminderGroup) {
                // The reminder action mode is started only when reminders are sorted into date
                // sections.
                if (sortHelper!!.sort == SortOrder.BY_REMINDER_DATE_SECTIONS) {
                    showReminderActionMode()
                }
                if (null != listAdapter) {
                    val chosen =
                        HashSet(listOf(noteListAdapter!!.getGuid(lastLongPressPosition)))
                    listAdapter!!.setSelection(chosen)
                    getNoteCount()
                }
                LOG.debug("onCreateContextMenu - isReminderGroup branch; returning",
                    null)
                return
            } else {
                // Only non-group rows reach here; the child id becomes the long-press position.
                lastLongPressPosition = listAdapter!!.getChildIdAt(pos)
            }
            if (lastLongPressPosition < 0) {
                LOG.warn(
                    "onCreateContextMenu - mLastLongPressPosition is negative; aborting",
                    null)
                return
            }
            // Exactly one note, the pressed one, is checked before multi-select starts, so the
            // count shown starts at one.
            if (null != listAdapter) {
                val chosen =
                    HashSet(listOf(noteListAdapter!!.getGuid(lastLongPressPosition)))
                listAdapter!!.setCheckedItems(chosen)
                getNoteCount()
            }
            LOG.debug("onCreateContextMenu - starting multi-select note mode",
                null)
            // Action mode must start before the toggle so the toggle acts inside the new mode.
            startMultiSelectNoteActionMode(isLockedStateMatching(), false)
            toggleMultiSelect(lastLongPressPosition, view)
        } else {
            LOG.error("onCreateContextMenu - something is wrong with the context menu info that was passed menuInfo =$menuInfo",
                null)
        }
    }

    /** The notes the list shows: its cursor (noteListAdapter). */
    protected var mEntityHelper: NoteListCursor? by ::noteListAdapter

    private var mNoteReceiver: BroadcastReceiver? = null

    @JvmField
    protected var forceHeader = false

    /**
     * Builds the dialog for each known id. Any other id goes to the superclass. For 2103 the
     * result can be null.
     */
    override fun onCreateDialog(id: Int): Dialog? {
        when (id) {
            2118 -> {
                val spacer = if (TabletUtils.isTablet())
                    R.raw.explore_evernote_tablet
                else
                    R.raw.explore_evernote_phone
                val card = BaseMessageCard(
                        this.mActivity,
                        this.account,
                        R.string.card_explore_evernote_later_title,
                        R.string.card_explore_evernote_for_more_body,
                        spacer,
                        R.color.card_inspire_menu_bg)
                val exploreDialog = MessageCardDialog(this.mActivity, this.account.info(), card)
                // The card cannot be dismissed by itself, so completion is recorded only through
                // the OK action or the cancel listener.
                card.setDismissible(false)
                card.setCardActions(object : CardViewCreator.CardSource {
                    override fun isAvailable(type: Int): Boolean {
                        // size() is 1, so 0 is the only action index. The method always returns
                        // false after handling it.
                        if (type == 0) {
                            InspirationalCards.completeExploreEvernoteDialog(this@NoteListFragment.mActivity)
                            exploreDialog.dismiss()
                            MessageManager.getInstance().dismissCardsByType(this@NoteListFragment.account, InspirationalCards::class.java)
                            MessageManager.getInstance().showDialogIfNeeded(this@NoteListFragment.mActivity, this@NoteListFragment.account, MessageTrigger.TriggerPoint.AFTER_FLE)
                        }
                        return false
                    }

                    override fun getCardId(`val`: Int): String? {
                        return when (`val`) {
                            0 -> this@NoteListFragment.mActivity.getString(R.string.ok)
                            else -> null
                        }
                    }

                    override fun size(): Int {
                        return 1
                    }
                })
                // A cancel (back press or outside touch) repeats the OK path, so the explore
                // dialog is marked complete and the AFTER_FLE check still runs however the dialog
                // closes.
                exploreDialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
                    override fun onCancel(dialog: DialogInterface) {
                        InspirationalCards.completeExploreEvernoteDialog(this@NoteListFragment.mActivity)
                        exploreDialog.dismiss()
                        MessageManager.getInstance().dismissCardsByType(this@NoteListFragment.account, InspirationalCards::class.java)
                        MessageManager.getInstance().showDialogIfNeeded(this@NoteListFragment.mActivity, this@NoteListFragment.account, MessageTrigger.TriggerPoint.AFTER_FLE)
                    }
                })
                return exploreDialog
            }

            2127, 2117 -> {
                // Only 2127 opens the main screen before closing the card
                val openMain = id == 2127
                val spacer = if (TabletUtils.isTablet())
                    R.raw.explore_evernote_tablet
                else
                    R.raw.explore_evernote_phone
                val card = BaseMessageCard(
                        this.mActivity,
                        this.account,
                        R.string.card_explore_evernote_for_more_title,
                        R.string.card_explore_evernote_for_more_body,
                        spacer,
                        R.color.card_inspire_menu_bg)
                val exploreDialog = MessageCardDialog(this.mActivity, this.account.info(), card)
                card.setDismissible(false)
                card.setCardActions(object : CardViewCreator.CardSource {
                    override fun isAvailable(type: Int): Boolean {
                        if (type == 0) {
                            if (openMain) {
                                // The started MainActivity receives the FRAGMENT_ID extra.
                                val i = Intent()
                                i.setClass(this@NoteListFragment.mActivity, MainActivity::class.java)
                                i.putExtra("FRAGMENT_ID", 3750)
                                this@NoteListFragment.mActivity.startActivity(i)
                            }
                            InspirationalCards.completeExploreEvernoteDialog(this@NoteListFragment.mActivity)
                            exploreDialog.dismiss()
                            // Only 2117 asks for the AFTER_FLE dialog here, because 2127 has
                            // already started MainActivity. The cancel listener below requests it
                            // for both ids. Unlike 2118, neither id dismisses the
                            // InspirationalCards cards.
                            if (!openMain) {
                                MessageManager.getInstance().showDialogIfNeeded(this@NoteListFragment.mActivity, this@NoteListFragment.account, MessageTrigger.TriggerPoint.AFTER_FLE)
                            }
                        }
                        return false
                    }

                    override fun getCardId(`val`: Int): String? {
                        return when (`val`) {
                            0 -> this@NoteListFragment.mActivity.getString(R.string.ok)
                            else -> null
                        }
                    }

                    override fun size(): Int {
                        return 1
                    }
                })
                exploreDialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
                    override fun onCancel(dialog: DialogInterface) {
                        InspirationalCards.completeExploreEvernoteDialog(this@NoteListFragment.mActivity)
                        exploreDialog.dismiss()
                        MessageManager.getInstance().showDialogIfNeeded(this@NoteListFragment.mActivity, this@NoteListFragment.account, MessageTrigger.TriggerPoint.AFTER_FLE)
                    }
                })
                return exploreDialog
            }

            2103 -> {
                var dialog: androidx.appcompat.app.AlertDialog? = null
                if (this.mEntityHelper == null) {
                    LOG.error("createDeleteNotesDialog - mEntityHelper is null; aborting", null as Throwable?)
                } else {
                    try {
                        val builder = ENAlertDialogBuilder(this.mActivity)
                        val titlestr: String
                        val messstr: String
                        // The singular title is used only for exactly one selection. An empty map
                        // also takes the plural branch, with a count of 0.
                        if (this.selectedNotes.size == 1) {
                            // With a single entry, HashMap iteration order does not matter. Its
                            // key is the value passed to getTitle.
                            val firstValue = (this.selectedNotes.entries.iterator() as Iterator<*>).next() as Map.Entry<*, *>
                            val title = this.mEntityHelper!!.getTitle(firstValue.key as Int)
                            titlestr = this.mActivity.resources.getString(R.string.delete_note, title)
                            messstr = this.mActivity.resources.getString(R.string.delete_note_confirmation)
                        } else {
                            titlestr = this.mActivity.resources.getString(R.string.delete_multiple_note, this.selectedNotes.size)
                            messstr = this.mActivity.resources.getString(R.string.delete_notes_confirmation)
                        }

                        builder.setTitle(titlestr)
                        builder.setMessage(messstr)
                        builder.setPositiveButton(R.string.ok, NoteListRemoveAllClickListener(this))
                        builder.setNegativeButton(R.string.cancel, NoteListRemoveDialogClickListener(this))
                        dialog = builder.create()
                    } catch (e: Exception) {
                        LOG.error("createDeleteNotesDialog - couldn't show Note List Delete Confirm Dialog: ", e)
                    }

                }

                return dialog
            }

            // Both buttons end by calling betterRemoveDialog with this id. Download also checks
            // the offline switch, but only while it exists.
            2132 -> return ENAlertDialogBuilder(this.mActivity).setMessage(R.string.you_tried_to_access_this_download_next_time)
                    .setPositiveButton(R.string.download, object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, which: Int) {
                            if (this@NoteListFragment.offlineSwitch != null) {
                                this@NoteListFragment.offlineSwitch!!.setChecked(true)
                            }
                            this@NoteListFragment.betterRemoveDialog(id)
                        }
                    })
                    .setNegativeButton(R.string.no_thanks, object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, which: Int) {
                            this@NoteListFragment.betterRemoveDialog(id)
                        }
                    })
                    .create()

            2114 -> {
                val helpDialog = HelpDialog(this.mActivity)
                val target = SpotlightView.Target(this.mActivity, R.id.note_list_share)
                helpDialog.setSpotlight(target)
                // Outside touches do not dismiss the spotlight, so the dialog closes only through
                // its own controls. It is then removed by id.
                helpDialog.setDismissOnOutsideTouch(false)
                helpDialog.setTitle(R.string.fd_share_notebook_dlg_title)
                helpDialog.setMessage(R.string.fd_share_notebook_dlg_txt)
                helpDialog.setDismissListener(object : HelpDialog.HelpDialogListener() {
                    override fun onDismiss(di: DialogInterface) {
                        LOG.debug("onDismiss", null as Throwable?)
                        this@NoteListFragment.betterRemoveDialog(2114)
                    }
                })
                return helpDialog
            }

            2135 -> return AlertDialog.Builder(this.mActivity)
                    .setTitle(R.string.notebook_open_error)
                    .setMessage(R.string.notebook_not_found_helpful)
                    .setPositiveButton(R.string.ok, NoteListDismissListener(this))
                    .setOnCancelListener(NoteListCancelListener(this)).create()

            2134 -> return notebookHelper!!.createNotebookDialog(false, this.createNotebookParams(), null)
            2136 -> return DialogFactory.createPaddedDialogBuilder(this.mActivity).setTitle(R.string.max_notebooks_title).setMessage(R.string.max_notebooks_msg).setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, which: Int) {
                    this@NoteListFragment.betterRemoveDialog(2136)
                }
            }).create()
            2133 -> return this.account.getNoteStoreProvider().createOfflineUpsellDialog(this.mActivity, "rglr_notebook_dialog_after_creation", this.gtmTest, this.gtmTestB)
            2108 -> return DialogFactory.createPaddedDialogBuilder(this.mActivity).setTitle(R.string.shortcuts_too_many_title).setMessage(R.string.shortcuts_too_many_description).setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, which: Int) {
                    this@NoteListFragment.betterRemoveDialog(2108)
                }
            }).create()
            2137 -> {
                val feedsDialog = AlertDialog.Builder(this.mActivity)
                        .setView(R.layout.note_feeds_dialog).create()
                // With a transparent window background, only the note_feeds_dialog layout's own
                // drawing is visible.
                feedsDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                // The layout is inflated a second time. Setting this view on the dialog replaces
                // the one given to the builder, so the logo and the click listener below belong to
                // the view actually shown.
                val view = LayoutInflater.from(context!!)
                        .inflate(R.layout.note_feeds_dialog, null, false)
                view.findViewById<ImageView>(R.id.logo)
                        .setImageResource(if (LocaleUtils2.isChinese())
                            R.drawable.ever_hub_guide_logo
                        else
                            R.drawable.ever_hub_guide_logo_eng)
                view.setOnClickListener(NoteFeedsDialogClickListener(this, feedsDialog))
                feedsDialog.setView(view)
                return feedsDialog
            }
        }
        return super.onCreateDialog(id)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = createView(inflater, container, savedInstanceState, TabletUtils.isTablet())
        this.addHeaderViews()
        this.actionContainer = FrameLayout(this.mActivity)
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: each header spans the list width and is as
        // tall as its content.
        val lp3 = AbsListView.LayoutParams(-1, -2)
        this.actionContainer!!.layoutParams = lp3
        // Headers appear in the list in the order they are added. That order is: this action
        // container, the two rec-card frames, dockHeader, the pen card, the marker offline card,
        // offlineContainer and bottomSpacerLayout.
        this.listView!!.addHeaderView(this.actionContainer)

        this.clipperHelper = RemindClipperCardHelper(this.mActivity!!, this.account, this.clipAuthHelper)
        this.clipboardChecker = ClipboardChecker()

        // Each card helper renders into its own list header container
        val frameLayout = FrameLayout(this.mActivity)
        frameLayout.setBackgroundColor(resources.getColor(R.color.gray_fc))
        frameLayout.layoutParams = AbsListView.LayoutParams(-1, -2)
        this.listView!!.addHeaderView(frameLayout)
        EverRecCardHomeCardHelper(this.mActivity!!, this, frameLayout)
        val frameLayout1 = FrameLayout(this.mActivity)
        frameLayout1.setBackgroundColor(resources.getColor(R.color.gray_fc))
        frameLayout1.layoutParams = AbsListView.LayoutParams(-1, -2)
        this.listView!!.addHeaderView(frameLayout1)
        EverRecCardMergeCardHelper(this.mActivity!!, this, frameLayout1)

        this.dockHeader = FrameLayout(this.mActivity)
        val lp7 = AbsListView.LayoutParams(-1, -2)
        this.dockHeader!!.layoutParams = lp7
        this.listView!!.addHeaderView(this.dockHeader)
        // The AI tip card draws into dockHeader.
        aiHelper = BriveZoCard(this.mActivity!!, this.dockHeader)

        val frameLayout2 = FrameLayout(this.mActivity)
        frameLayout2.setBackgroundColor(resources.getColor(R.color.gray_fc))
        frameLayout2.layoutParams = AbsListView.LayoutParams(-1, -2)
        listView!!.addHeaderView(frameLayout2)
        clipperCardController = RalveRixCardManager(this.mActivity!!, this, frameLayout2)
        val frameLayout3 = FrameLayout(this.mActivity)
        frameLayout3.setBackgroundColor(resources.getColor(R.color.gray_fc))
        frameLayout3.layoutParams = AbsListView.LayoutParams(-1, -2)
        listView!!.addHeaderView(frameLayout3)
        CyriLinOfflineCardHelper(this.mActivity!!, this, frameLayout3)
        this.offlineContainer = FrameLayout(this.mActivity)
        val lp4 = AbsListView.LayoutParams(-1, -2)
        this.offlineContainer!!.layoutParams = lp4
        listView!!.addHeaderView(offlineContainer)
        // The unpaid reminder card draws into offlineContainer.
        unpaidHelper = RemindUnpaidCardHelper(this.mActivity!!, offlineContainer)
        bottomSpacerLayout = FrameLayout(this.mActivity)
        val lp5 = AbsListView.LayoutParams(-1, -2)
        bottomSpacerLayout!!.layoutParams = lp5
        listView!!.addHeaderView(bottomSpacerLayout)

        this.setupListListeners()
        // The free-trial interstitial is shown only if it was never shown and
        // Evernote.isProcessing() is true. It is posted so it runs later on the main thread
        // instead of during view creation.
        if (!AppPrefs.freeTrialInterstitialShown.value && Evernote.isProcessing()) {
            this.contentContainer2.post(ShowFreeTrialRunnable(this))
        }
        val i = this.effectiveIntent
        // 4 is used when there is no intent, when the intent lacks FILTER_BY, and as the
        // getIntExtra default.
        var filterBy = 4
        if (i != null && i.hasExtra("FILTER_BY")) {
            filterBy = i.getIntExtra("FILTER_BY", 4)
        }

        // Skittles are set up only inside DrawerNoteListActivity and when the filter is not a
        // delete action.
        if (mActivity is DrawerNoteListActivity && !isDeleteAction(filterBy)) {
            val helper = skittleHelper
            if (helper != null && helper.getSkittlesController(this) != null) {
                skittlesController = skittleHelper!!.getSkittlesController(this)
                skittlesController!!.setItemClickListener(this.skittleClickListener)
                // savedInstanceState is null on first creation.
                skittlesController!!.restoreState(savedInstanceState)
            }
        }

        return view
    }

    override fun onDestroy() {
        // Each receiver field is nulled after unregistering, so a repeated call skips it. An
        // exception is logged and does not stop the teardown below.
        try {
            if (this.mActivity != null && this.refreshReceiver != null) {
                (this.mActivity as EvernoteFragmentActivity).unregisterReceiver(this.refreshReceiver!!)
                this.refreshReceiver = null
            }
            if (this.mActivity != null && this.mNoteReceiver != null) {
                (this.mActivity as EvernoteFragmentActivity).unregisterReceiver(this.mNoteReceiver!!)
                this.mNoteReceiver = null
            }
        } catch (e: Exception) {

            LOG.error(e, e)
        }

        // The teardown runs under lock so that code synchronizing on the same lock sees destroyed
        // set together with the adapter, cursor and executor being released. Pending messages 100
        // and 5 are removed first so none of them runs on a half-torn-down fragment.
        synchronized(this.lock) {
            this.uiHandler.removeMessages(100)
            this.uiHandler.removeMessages(5)
            this.destroyed = true
            if (this.listAdapter != null) {
                this.listAdapter!!.reset()
                this.listAdapter = null
            }
            if (this.mEntityHelper != null) {
                this.mEntityHelper!!.reset()
                this.setNoteListAdapter(null)
            }
            if (listView != null) {
                listView!!.adapter = null
            }
            // activeTasks is zeroed before shutdownNow, which interrupts the running task and
            // drops queued ones.
            if (this.backgroundExecutor != null) {
                this.activeTasks = 0
                this.backgroundExecutor!!.shutdownNow()
            }
            super.onDestroy()
        }
        // The help queue is shut down outside the lock and nulled so it is not shut down twice.
        if (this.helpHandle != null) {
            this.helpHandle!!.shutdown()
            this.helpHandle = null
        }
        MessageHandler.getInstance().release()
    }

    override fun onDetach() {
        super.onDetach()
        val activity = this.mActivity
        if (activity != null) {
            // Other components are told through an app broadcast that this fragment has left its
            // activity.
            activity.sendAppBroadcast(Intent("NOTE_LIST_FRAGMENT_DETACHED"))
        }
    }

    /**
     * contentLoaded is reset so the next view loads its content again. The view references are
     * dropped so they do not outlive the view.
     */
    override fun onDestroyView() {
        this.contentLoaded = false
        this.cardContainer = null
        this.pendingAction = null
        this.homeHeaderSelectBar = null

        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.note_list_share, R.id.share_settings -> LoginHelper.checkIdentityVerified(getHostActivity(), object : LoginHelper.VerificationCallback {
                override fun onVerified() {
                    val intent = createMessageIntent(this@NoteListFragment, entityHelperBase!!.guid, false)
                    startActivity(intent)
                }

                override fun onUnverified() {
                    if (TextUtils.isEmpty(notebookGuid2)) {
                        LoginHelper.showDefaultBindMobileDialog(mActivity)
                    } else {
                        LoginHelper.showNotebookShareBindMobileDialog(mActivity)
                    }
                }
            })
            R.id.show_all_notes -> {
                entityHelperBase!!.setScope(0, null, null)
                pendingIntent!!.putExtra("FILTER_BY", 0)
                pendingIntent!!.putExtra("NAME", mActivity.getString(R.string.all_notes))
                isLinked = false
                updateHeaderLinked(false)
                getNoteListUri()
                updateScreenTitle(mActivity.getString(R.string.all_notes))
                refreshForAccountChange()
            }
            R.id.show_all_linked_notes -> {
                entityHelperBase!!.setScope(6, null, null)
                isLinked = true
                updateHeaderLinked(true)
                getNoteListUri()
                pendingIntent!!.putExtra("FILTER_BY", 6)
                pendingIntent!!.putExtra("NAME", mActivity.getString(R.string.all_linked_notes))
                updateScreenTitle(mActivity.getString(R.string.all_linked_notes))
                refreshForAccountChange()
            }
            R.id.show_all_account_notes -> {
                entityHelperBase!!.setScope(13, null, null)
                pendingIntent!!.putExtra("FILTER_BY", 13)
                pendingIntent!!.putExtra("NAME", mActivity.getString(R.string.show_all_account_notes))
                isLinked = true
                updateHeaderLinked(true)
                getNoteListUri()
                updateScreenTitle(mActivity.getString(R.string.show_all_account_notes))
                refreshForAccountChange()
            }
            R.id.sync -> startManualSync()
            R.id.note_list_sort_options -> {
                Tracker.trackEvent("internal_android_option", "NoteListFragment", "sort", 0L)
                startSortOptionSelect(sortOrder, isLinked, isListModeActive(), false)
            }
            R.id.view_options -> {
                Tracker.trackEvent("internal_android_option", "NoteListFragment", "view_options", 0L)
                betterShowDialog(2115)
            }
            R.id.select_notes -> startMultiSelectNoteActionMode(isLockedStateMatching(), true)
            R.id.search -> {
                Tracker.trackEvent("internal_android_option", "NoteListFragment", "search", 0L)
                openSearch()
            }
            R.id.shortcuts -> {
                val startIntent = Intent(Evernote.getAppContext(), HomeDrawerFragment::class.java)
                val bannerView: EvernoteBanner? = banner
                if (bannerView != null) {
                    bannerView.visibility = View.GONE
                }

                if (entityHelperBase != null) {
                    val scope = entityHelperBase!!.scope
                    if (isListModeActive()) {
                        startIntent.putExtra("guid", entityHelperBase!!.guid)
                        startIntent.putExtra("linked_notebook_guid", entityHelperBase!!.linkedGuid)
                        startIntent.putExtra("title", pendingIntent!!.getStringExtra("NAME"))
                        startIntent.putExtra("TYPE", ItemType.NOTEBOOK.value)
                    } else if (scope == 1) {
                        val guid = entityHelperBase!!.guid
                        if (guid != null && !guid.contains(",")) {
                            startIntent.putExtra("guid", guid)
                            startIntent.putExtra("is_linked_flag", isLinked)
                            startIntent.putExtra("title", pendingIntent!!.getStringExtra("NAME"))
                            startIntent.putExtra("TYPE", ItemType.TAG.value)
                        }
                    } else if (scope == 5) {
                        startIntent.putExtra("TYPE", ItemType.STACK.value)
                        startIntent.putExtra("stack_name", entityHelperBase!!.guid)
                        startIntent.putExtra("title", pendingIntent!!.getStringExtra("NAME"))
                    }
                }

                setProgressWhenFocused(true)

                if (entityHelperBase != null && (entityHelperBase!!.scope == 1 || entityHelperBase!!.scope == 10)) {
                    Tracker.trackEvent("tag-shortcutted", "tags", "add_to_shortcuts")
                } else if (isListModeActive()) {
                    Tracker.trackEvent("notebook-shortcutted", "notebook_overflow", "add_to_shortcuts")
                }

                ShortcutAdditionTask(mActivity, account, ItemType.fromValue(startIntent.getStringExtra("TYPE").orEmpty()), startIntent.getStringExtra("guid") ?: startIntent.getStringExtra("stack_name"), startIntent.getStringExtra("linked_notebook_guid"), isLinked, object : ShortcutUtil.ShortcutsListener {
                    override fun onShortcutsChanged() {
                        if (isAttachedToActivity) {
                            setProgressWhenFocused(false)
                        }
                    }
                }).execute()
            }
            R.id.create_android_shortcut -> {
                Tracker.trackEvent("internal_android_option", "NoteListFragment", "createShortcut", 0L)
                betterShowDialog(2105)
            }
            R.id.move_to -> {
                if (CooperationSpaceListFragment.isSupported()) {
                    val intent7 = Intent(mActivity, NotebookPickerActivity::class.java)
                    intent7.putExtra("EXTRA_MOVE_NOTEBOOK", true)
                    intent7.putExtra("EXTRA_SELECTED_WORKSPACE", null as String?)
                    intent7.putExtra("notebookGuid", notebookGuid2)
                    if (StringUtils2.isEqual(notebookGuid2, account.accountInfo.defaultNotebookGuid)) {
                        intent7.putExtra("EXTRA_SHOW_CO_SPACE", false)
                    } else {
                        intent7.putExtra("EXTRA_SHOW_CO_SPACE", true)
                    }
                    if (notebookRestrictions != null) {
                        intent7.putExtra("EXTRA_SELECTED_NB_RESTRICTIONS", com.evernote.data.restrictions.NotebookRestrictionsUtil.toInt(notebookRestrictions!!))
                    }
                    intent7.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false)
                    mActivity.handleFragmentAction(this, intent7, 13, null)
                } else {
                    val intent8 = Intent(mActivity, NotebookPickerActivity::class.java)
                    intent8.putExtra("EXTRA_MOVE_NOTEBOOK", true)
                    intent8.putExtra("EXTRA_SELECTED_WORKSPACE", null as String?)
                    intent8.putExtra("notebookGuid", notebookGuid2)
                    if (notebookRestrictions != null) {
                        intent8.putExtra("EXTRA_SELECTED_NB_RESTRICTIONS", com.evernote.data.restrictions.NotebookRestrictionsUtil.toInt(notebookRestrictions!!))
                    }
                    intent8.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false)
                    mActivity.handleFragmentAction(this, intent8, 12, null)
                }
            }
            R.id.nb_reminder_notifications -> {
                Tracker.trackEvent("internal_android_option", "NoteListFragment", "reminderSubscriptions", 0L)
                var level3: NotificationLevel = NotificationLevel.NONE
                if (reminderFilter == NotificationLevel.NONE) {
                    level3 = NotificationLevel.NOTIFICATION
                } else if (mActivity != null) {
                    account.accountInfo.addDismissedNotebookReminderDialogs(notebookGuid)
                }
                Thread(ReminderSubscriptionRunnable(this, level3, notebookGuid, true)).start()
                hideEmptyStateView()
            }
            R.id.empty_trash -> {
                val count = noteListAdapter!!.count
                val guidsList = ArrayList<Any?>()
                for (i in 0 until count) {
                    guidsList.add(noteListAdapter!!.getString(i, 0))
                }
                ExpungeNotesThread(account, this, guidsList, isLinked).start()
            }
            R.id.remove_shortcut -> {
                val builder = entityHelperBase ?: return true
                val type = getRoomType(builder.scope) ?: return true
                setProgressWhenFocused(true)

                if (entityHelperBase != null && (entityHelperBase!!.scope == 1 || entityHelperBase!!.scope == 10)) {
                    Tracker.trackEvent("tag-shortcutted", "tags", "remove_from_shortcuts")
                } else if (isListModeActive()) {
                    Tracker.trackEvent("notebook-shortcutted", "notebook_overflow", "remove_from_shortcuts")
                }

                ShortcutDeletionTask(mActivity, account, type, builder.guid, builder.linkedGuid, builder
                        .isLinked,
                        object : ShortcutUtil.ShortcutsListener {
                            override fun onShortcutsChanged() {
                                if (isAttachedToActivity) {
                                    setProgressWhenFocused(false)
                                }
                            }
                        }).execute()
                return true
            }
            R.id.rename_notebook -> {
                Tracker.trackEvent("internal_android_context", "NoteListFragment", "renameNotebook", 0L)
                betterShowDialog(2134)
                return true
            }
            R.id.delete_notebook -> {
                Tracker.trackEvent("notebook", "NoteListFragment", "initiate_delete_notebook", 0L)
                betterShowDialog(2113)
                return true
            }
            R.id.rename_tag -> {
                Tracker.trackEvent("note_list", "NoteListFragment", "rename_tag", 0L)
                betterShowDialog(2121)
                return true
            }
            R.id.delete_tag -> {
                Tracker.trackEvent("note_list", "NoteListFragment", "delete_tag", 0L)
                betterShowDialog(2122)
                return true
            }
            R.id.settings -> {
                val intent = Intent(mActivity, EvernotePreferenceActivity::class.java)
                startActivity(intent)
                return true
            }
            R.id.add_private_lock_notebook -> {
                Tracker.trackEvent("privacy_lock", "click", "add_notebook_password", null, mapOf(Pair2("notebook_id", entityHelperBase!!.guid ?: "")))
                PrivateLockManager.lockOrUnlockNoteBook(mActivity, childFragmentManager, entityHelperBase!!.guid)
                return true
            }
            R.id.remove_private_lock_notebook -> {
                Tracker.trackEvent("privacy_lock", "click", "cancel_notebook_password", null, mapOf(Pair2("notebook_id", entityHelperBase!!.guid ?: "")))
                PrivateLockManager.openCloseNoteBookLock(mActivity, entityHelperBase!!.guid)
                return true
            }
            R.id.test_settings -> {
                val intent5 = Intent(mActivity, TestPreferenceActivity::class.java)
                startActivity(intent5)
                return true
            }
            R.id.split_test_settings -> {
                val intent6 = Intent(mActivity, SplitTestPreferenceActivity::class.java)
                startActivity(intent6)
                return true
            }
            R.id.generate_mindmap -> {
                MindmapGenerator.generateMindmap(requireActivity(), currentNotebookGuid, null, "from_notebook_option")
                return true
            }

            else -> {
                return super.onOptionsItemSelected(item)
            }
        }

        return true
    }

    override fun onPause() {
        super.onPause()
        isLoading = true

        if (listAdapter != null) {
            listAdapter!!.refresh()
        }

        if (skittlesController != null) {
            skittlesController!!.setItemClickListener(null)
        }

    }

    @RxBusSubscribe
    @Keep
    internal fun onPaymentComplete(result: PaymentResult) {
        result.success
    }

    override fun onResume() {
        super.onResume()
        clearCaches()
        if (notebookType > -1) {
            NotebookPreferences.getInstance().isNotebookShown(notebookType)
        } else {
            AppPreferences.getAppPreferences(mActivity).getBoolean("NoteListFragmentHIDE_REMINDERS", true)
        }
        val reintroduceCardsDuration = AppPrefs.reintroduceCardsDuration
        if (reintroduceCardsDuration.exists() && reintroduceCardsDuration.isOlderThan(TimeUtils.hoursToMillis(24).toLong())) {
            InspirationalCards.showIntroCards(account)
        }
        lastIntent = Intent()
        HvaCards.showCardExistingUser(mActivity, account, this)
        refreshView()
        checkClipboardForUrl()
        showUnpaidOrderDialog(true)
        if (entityHelperBase != null) {
            if (isListModeActive()) {
                if (!TextUtils.isEmpty(notebookGuid)) {
                    if (isBusinessNotebook) {
                        Tracker.trackPageView("/businessNoteList")
                    } else {
                        Tracker.trackPageView("/joinedNoteList")
                    }
                } else {
                    CanDeleteNotebookTask(this).execute()
                    Tracker.trackPageView("/noteList")
                }
            } else if (entityHelperBase!!.scope == 0) {
                Tracker.trackPageView("/allNotes")
            } else if (entityHelperBase!!.scope == 7) {
                Tracker.trackPageView("/allBusinessNotes")
            }
        }
        if (mActivity.isFinishing) {
            return
        }
        if (isBusinessListing) {
            // keep track of which account we're using and reload the adapter if it changes
            val accountKey = account.accountInfo.defaultBusinessNotebook
            if (accountKey != null && accountKey != lastAccountKey) {
                accountChanged = true
                needsRefresh = true
                lastAccountKey = accountKey
            }
        }
        isLoading = false
        if (noteListAdapter == null) {
            setProgressWhenFocused(true)
            refreshForAccountChange()
        } else if (accountChanged) {
            accountChanged = false
            setProgressWhenFocused(true)
            refreshForAccountChange()
        } else if (pendingRefresh && !noteListAdapter!!.isClosed) {
            pendingRefresh = false
            uiHandler.sendEmptyMessage(100)
        } else {
            if (listView != null) {
                refreshForAccountChange()
                listAdapter!!.notifyDataSetChanged()
                getNoteCount()
            }
        }
        if (pendingActionIntent != null) {
            restoreScrollPosition(pendingActionIntent!!)
            pendingActionIntent = null
        }

        if (skittlesController != null) {
            skittlesController!!.setItemClickListener(skittleClickListener)
        }
        refreshSkittleVisibility(if (isCooperationSpaceScreen()) View.VISIBLE else View.GONE)

        val showOfflineNotebookUpsell = AppPrefs.showOfflineNotebookUpsell
        if (showOfflineNotebookUpsell.value) {
            showOfflineNotebookUpsell.setValue(false)
            betterShowDialog(2133)
        }

        if (isEmpty && contentContainer3 != null && entityHelperBase != null && (isListModeActive() || entityHelperBase!!.scope == 5)) {
            showEmptyState()
        }

        updateEmptyImageVisibility()
        updateScreenTitle(title)
        RalveRixOfflineController.checkCache()
        CyriLinOfflineCardHelper.autoConnectMarker(mActivity)
        val layout = bottomSpacerLayout
        if (layout != null) {
            RecallBannerHelper.showRecallBannerIfNeeded(mActivity, layout)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        if (skittlesController != null) {
            skittlesController!!.saveState(outState)
        }
        outState.putBoolean("SI_IS_EMPTY", isEmpty)
        outState.putBoolean("SI_ASKED_TO_SET_DEFAULT_BIZ_NB", askedToSetDefaultBizNb)
        outState.putBoolean("SI_DISABLE_DEFAULT_BIZ_NB_PROMPT", disableDefaultBizNbPrompt)
        outState.putBoolean("SI_SHOW_GROUP_HEADERS", showGroupHeaders)
        outState.putBoolean("SI_HIDE_HEADER", hideHeader)
        outState.putBoolean("SI_SHOW_SELECTION", showSelection)
        outState.putBoolean("SI_NOTEBOOK_OFFLINE", hasLinkedContent)
        if (selectedPosition >= 0) {
            outState.putInt("SI_SELECTED_POSITION", selectedPosition)
        }
        outState.putString("SI_SELECTED_GUID", selectedGuid)
        if (pendingIntent != null) {
            outState.putParcelable("SI_INTENT", pendingIntent)
        }
        outState.putBoolean("SI_CONTEXT_MENU_ENABLED", contextMenuEnabled)

        // Save current list view position
        outState.putInt("SI_LIST_POS", listPosition)

        outState.putString("SI_REMINDER_NOTE_GUID", reminderNoteGuid)
        outState.putString("SI_REMINDER_NB_GUID", reminderNotebookGuid)
        outState.putSerializable("SI_MULTISELECT_NOTE_MAP", HashMap(selectedNotes))
        outState.putSerializable("SI_MULTISELECT_REMINDERS_MAP", multiSelectReminderMap)
        outState.putBoolean("SI_SKITTLE_TUTORIAL_STEP_TRACKED", isPromptShowing)
        outState.putBoolean("SI_REMINDER_CREATION_IN_PROGRESS", reminderCreationInProgress)
        super.onSaveInstanceState(outState)
        StateSaver.saveInstanceState(this, outState)
    }
    /** The list of notes: the one the content view holds (listView). */
    protected var noteListView: ListView? by ::listView

    lateinit var experimentHelper: FirebaseExperimentCoordinator

    protected var disposable: io.reactivex.disposables.Disposable? = null
    var compositeDisposable: io.reactivex.disposables.CompositeDisposable? = null

    override fun onStart() {
        super.onStart()

        experimentHelper.refresh(false).subscribe()

        MessageManager.getInstance().registerCardHolder(this, true)

        if (isAttachedToActivity) {
            listAdapter?.onResume()
        }

        helpHandle?.let { helpHandle ->
            helpHandle.setEnabled(true)
            // Tutorial steps are submitted only once list data exists. Otherwise the queue is only
            // enabled.
            if (noteListAdapter != null) {
                helpHandle.submit(null)
            }
        }

        if (AccountUtils.accountManager().hasAccount() && !isListModeActive()) {
            // register this fragment and its placement preferences with the OEM engine
            JalriDex.getInstance().registerInterfacer("NoteListFragment", jalriDexListener)

            val jalriDex = JalriDex.getInstance()
            val futureResult =
                    synchronized(jalriDex) {
                        jalriDex.refresh(mActivity, "NoteListFragment", false)
                    }
            futureResult.subscribe()

            MessageHandler.getInstance().registerListener("NoteListFragment", object : MessageListener {
                override fun dismissMessage(placement: PlacementType): Boolean {
                    var isSuccess = false
                    try {
                        // invoked when the engine needs to dismiss a message on screen for the given placement
                        if (PlacementType.FULLSCREEN == placement) {
                            return mActivity.dismissMessage(placement)
                        } else if (PlacementType.BANNER == placement) {
                            val bannerView = embeddedView ?: return false
                            bannerView.visibility = View.GONE
                        } else if (PlacementType.CARD == placement) {
                            for (frame in frameLayouts!!) {
                                frame.removeAllViews()
                            }
                        } else {
                            return false
                        }
                        isSuccess = true
                    } catch (e: Exception) {
                        LOG.error("onStart/dismissMessage - exception thrown: ", e)
                    } finally {
                        // show the card container again
                        if (isEmpty && cardContainer != null) {
                            // This runs on every exit, including the early returns, so an empty
                            // list gets its card container back whatever was dismissed.
                            cardContainer!!.visibility = View.VISIBLE
                        }
                    }
                    return isSuccess
                }

                override fun show(placement: PlacementType, templateName: String, callback: PlacementCallback): Boolean {
                    var isSuccess = false
                    try {
                        if (PlacementType.FULLSCREEN == placement) {
                            isSuccess = mActivity.show(placement, templateName, callback)
                        } else if (PlacementType.BANNER == placement) {
                            isSuccess = showCommEngineBanner(this@NoteListFragment, templateName)
                        } else if (PlacementType.CARD == placement) {
                            isSuccess = showCommEngineCard(this@NoteListFragment, templateName)
                        } else {
                            LOG.warn("onStart/show - unsupported placement passed = " + placement.name, null)
                        }
                    } catch (e: Exception) {
                        LOG.error("onStart/show - exception thrown: ", e)
                    }
                    // report whether the message was shown
                    if (isSuccess) {
                        MessageHandler.getInstance().onMessageShown(placement)
                        // A shown card replaces the card container, and dismissMessage restores
                        // it.
                        if (cardContainer != null && placement == PlacementType.CARD) {
                            cardContainer!!.visibility = View.GONE
                        }
                    } else {
                        MessageHandler.getInstance().onMessageNotShown(placement)
                    }
                    return isSuccess
                }
            })

            // check if any engine message layouts should be displayed
            val placements: MutableSet<PlacementType> = HashSet()
            // Fullscreen is always requested. Card and banner are requested only when no card
            // holder is registered and the list sits at its top row.
            placements.add(PlacementType.FULLSCREEN)

            val isHolderNull = MessageManager.getInstance().isCardHolderUnregistered(this)
            LOG.debug("onStart - cardHolderEmpty = $isHolderNull", null)
            if (isHolderNull) {
                // A missing list gives -1, so no card or banner is requested then.
                val firstVisibleElement: Int = noteListView?.firstVisiblePosition ?: -1
                LOG.debug("onStart - firstVisibleElement = $firstVisibleElement", null)
                if (firstVisibleElement == 0) {
                    // The card is withheld during the first-launch tutorial, but the banner is
                    // still requested.
                    if (!isInFirstLaunchTutorial()) {
                        placements.add(PlacementType.CARD)
                    }

                    LOG.debug("onStart - requesting a banner placement", null)
                    placements.add(PlacementType.BANNER)
                }
            }

            MessageHandler.getInstance().requestPlacements(placements, mActivity)
        }
    }

    override fun onStop() {
        super.onStop()
        // This uses the same condition as onStart, so only the registrations made there are
        // removed.
        if (AccountUtils.accountManager().hasAccount() && !isListModeActive()) {
            // unregister the communications engine strategy when this fragment is no longer on screen
            JalriDex.getInstance().deregisterInterfacer("NoteListFragment")
            MessageHandler.getInstance().unregisterListener("NoteListFragment")
        }
        MessageManager.getInstance().registerCardHolder(this, false)
        listAdapter?.onPause()
        // Pending tutorial tasks are dropped so that none runs while the fragment is stopped.
        helpHandle?.let { helpHandle ->
            helpHandle.setEnabled(false)
            helpHandle.clearPending()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A failure in the loading moment is only printed, and view setup continues.
        try {
            NoteListRefreshHelper.showLoadingMoment(this@NoteListFragment)
        } catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Creates the tutorial step for the skittle button, or null if that button is not present.
     * @param completedStep    event the completed step
     * @param nextStep    event the next step
     * @param index    event the index of next step
     * @return Return the skittle action step
     */
    protected fun createSkittleAction(completedStep: Tutorial.TutorialStepId, nextStep: Skittle, index: Int): Tutorial.TutorialStep? {
        val btnId = SkittlesManager.getSkittleViewId(nextStep)
        // A result of -1 marks a skittle with no view, and then no step is made.
        if (btnId != -1) {
            return ShowDialogStep(this@NoteListFragment, completedStep, index)
        } else {
            LOG.error("The skittle button for text note is not present", null)
        }
        return null
    }

    /** event bus subscriptions **/
    @Keep
    @RxBusSubscribe
    fun penBus(penBusBean: RalveRixRxBusBean) {
        // Only the offline-data message is handled, and every other message is ignored.
        if (penBusBean.msg == "ralverix_pen_getofflinedata") {
            RalveRixOfflineController.onGetOfflineDataNotify()
        }
    }

    @Keep
    @RxBusSubscribe(threadMode = RxBusThreadMode.MAIN)
    fun privateLockMaskStatus(maskEvent: PrivateLockMaskEvent) {
        // Mask events matter only in list mode while locked. Hiding the mask refreshes the menu
        // only for the current notebook.
        if (isListModeActive() && lockState == LockState.LOCKED.value) {
            LOG.debug("privateLockMaskStatus \u6536\u5230\u4e8b\u4ef6 event:$maskEvent", null)
            if (maskEvent.showMask) {
                updateLockView()
            } else if (TextUtils.equals(currentNotebookGuid, maskEvent.notebookGuid)) {
                refreshOptionsMenu()
            }
        }
    }

    @Keep
    @RxBusSubscribe(threadMode = RxBusThreadMode.MAIN)
    fun privateLockStatus(rxEvent: PrivateLockRxEvent) {
        // The lock state follows only this list's notebook. Events for other notebooks still
        // refresh the menu below when they are not locking.
        entityHelperBase?.let { base ->
            if (rxEvent.noteBookId == base.guid) {
                lockState = rxEvent.lockStatus
                updateLockView()
            }
        }

        if (rxEvent.lockStatus != LockState.LOCKED.value) {
            refreshOptionsMenu()
        }

        // The toast appears only for lock events that name a notebook.
        if (!TextUtils.isEmpty(rxEvent.noteBookId) && rxEvent.lockStatus == LockState.LOCKED.value) {
            ToastUtils.show(getString(R.string.private_lock_add_tips), 1)
        }
    }
    /** end event bus subscriptions **/

    override fun configureSyncIntentFilter(filter: IntentFilter?) {
        requireNotNull(filter)
        filter.addAction("com.obnevio.action.THUMBNAIL_DONE")
        filter.addAction("com.obnevio.action.SAVE_NOTE_DONE")
        filter.addAction("com.obnevio.action.CHUNK_DONE")
        filter.addAction("com.obnevio.action.CONTENT_DONE")
        filter.addAction("com.obnevio.action.ACTION_SNIPPET_UPDATED")
        filter.addAction("com.obnevio.action.LOGOUT_DONE.V2")
        filter.addAction("com.obnevio.action.NOTE_UPDATED_INTERNAL")
        filter.addAction("com.obnevio.action.NOTEBOOK_UPDATED")
        filter.addAction("com.obnevio.action.NOTEBOOK_UPLOADED")
        filter.addAction("com.obnevio.action.NOTEBOOK_LOCAL_DELETED")
        filter.addAction("com.obnevio.action.SHORTCUTS_UPDATED")
        filter.addAction("com.obnevio.action.SUBSCRIPTIONS_UPDATED")
        filter.addAction("com.obnevio.action.SEARCH_RESULT_RECEIVED")
        filter.addAction("com.obnevio.action.ACTION_EMPTY_TRASH")
        filter.addAction("com.obnevio.action.NOTEBOOK_LOCAL_UPDATED")
        filter.addAction("com.obnevio.action.MESSAGE_SYNC_DONE")
        filter.addAction("com.obnevio.action.THREAD_STATE_UPDATED")
        filter.addAction("com.obnevio.action.ACTION_TAG_RENAME_DONE")
        filter.addAction("com.obnevio.action.TAG_DELETED")

        // The base sync actions are added on top of these list-specific ones.
        addSyncActions(filter)
    }

    fun launchNoteFromTablet() {
        if (noteListAdapter != null && TabletUtils.isTablet()) {
            if (mActivity is TabletMainActivity) {
                val activity = mActivity as TabletMainActivity?

                if (activity!!.isNoteListShown()) {
                    // A null first section means the list is empty, and that case falls back to
                    // openMainFromTablet.
                    val firstItem = noteListAdapter!!.getSectionName(0)

                    val c = appContext
                    val openMainFromTabletIntent = Intent(c, MainActivity::class.java).putExtra("FRAGMENT_ID", 300)
                    if (!TextUtils.isEmpty(storeUrl)) {
                        openMainFromTabletIntent.putExtra("NOTE_STOREURL", storeUrl)
                    }

                    if (firstItem != null && getListView() != null) {
                        // The selection is cleared before row 0 is picked, so no earlier row stays
                        // recorded as selected.
                        selectedPosition = -1
                        onFocusChanged(true)

                        // In action mode the first row is not opened automatically.
                        if (!isActionModeActive()) {
                            selectNote(0, firstItem)
                            onItemViewChanged(0, noteListView)
                        }
                    } else {
                        openMainFromTablet()

                    }
                } else if (activity.getLayoutMode() == 1 && activity.isNoteShown()) {
                    // In pane mode 1 with a note open, only an empty list triggers the fallback.
                    val firstItem = noteListAdapter!!.getSectionName(0)
                    if (firstItem == null) {
                        openMainFromTablet()
                    }
                }
                // The panes are refreshed on every tablet path, whichever branch ran.
                activity.setLayoutMode(activity.getLayoutMode())
            }
        }
    }

    /**
     * Track an action taken on a multiselected note
     * @param label Label to describe the kind of action taken
     */
    protected fun trackMultiselectAction(label: String) {
        Tracker.trackEvent("internal_android_multiselect_action", label, null, null)
    }

    override fun isQueryValid(query: String): Boolean {
        // A query passes only once. A true entry is consumed on the first check, so a repeat check
        // returns false. Missing or false entries also give false and stay in the map.
        val wasQueryCancelled = pendingActions[query]
        if (wasQueryCancelled != null && wasQueryCancelled) {
            pendingActions.remove(query)
            return true
        }
        return false
    }

    /**
     * Shifts the task dates of the notebook's reminders from [rangeStart] on in steps of [diff],
     * stopping at the first reminder that is already far enough away.
     */
    protected fun bulkMoveReminders(noteBookGuid: String?, linkedNoteBookGuid: String?, rangeStart: Long, goingDown: Boolean, diff: Int) {
        // With goingDown, reminders at or before rangeStart are taken newest first. Otherwise
        // reminders at or after it are taken oldest first.
        var rangeQuery = "task_date <= ?"
        var descAscString = " DESC"
        if (!goingDown) {
            rangeQuery = "task_date >= ?"
            descAscString = " ASC"
        }

        var cursor: Cursor? = null
        try {
            if (DEBUG_ENABLED) {
                LOG.debug("bulk moving reminders given " + (if (goingDown) "down" else "up") + " with " + rangeStart + ", and increment is: " + diff, null)
            }

            var query: String
            lateinit var selectionArgs: Array<String?>
            lateinit var dataUri: Uri
            // A linked notebook guid selects the linked-notes table. Otherwise reminders are
            // matched by the personal notebook guid.
            if (linkedNoteBookGuid.isNullOrEmpty()) {
                query = rangeQuery + " AND notebook_guid= ?"
                dataUri = ProviderContract.NoteDirectUris.CONTENT_URI
                selectionArgs = arrayOf("$rangeStart", noteBookGuid)
            } else {
                query = rangeQuery + " AND linked_notebook_guid= ?"
                dataUri = ProviderContract.LinkedNotesContract.CONTENT_URI
                selectionArgs = arrayOf("$rangeStart", linkedNoteBookGuid)
            }

            val columns = arrayOf("guid", "task_date")
            val orderBy = "task_date$descAscString"

            cursor = account.getNotesProvider().query(dataUri, columns, query, selectionArgs, orderBy)

            if (cursor != null && cursor.moveToFirst()) {
                var newReminderTime = rangeStart
                // One ContentValues object is reused for every row. Both keys are overwritten on
                // each pass, so no value carries over from an earlier row.
                val values = ContentValues()
                var numItemsUpdated = 0
                // Rows arrive sorted away from rangeStart, so once one reminder is already at
                // least diff from the running time, every later row is further still and the loop
                // stops there instead of scanning the rest.
                loop@ do {
                    val guid = cursor.getString(0)
                    val oldTaskDate = cursor.getLong(1)

                    // With goingDown, rangeStart 1000 and diff -10, 995 moves to 980 and 985 moves
                    // to 970. Then 950 stops the loop, because 950 - 970 = -20 is not above -10.
                    val noMoveNeeded = if (goingDown) {
                        (oldTaskDate - newReminderTime) <= diff
                    } else {
                        (oldTaskDate - newReminderTime) >= diff
                    }
                    if (noMoveNeeded) {
                        break@loop
                    }
                    newReminderTime += diff.toLong()
                    numItemsUpdated++
                    if (numItemsUpdated == 1) {
                        newReminderTime += diff.toLong()
                    }

                    values.put("task_date", newReminderTime)
                    values.put("dirty", 1)

                    val selectionString = "guid" + " = ?"

                    // The draft lock is held around the change notice and the write. It is
                    // released in finally so a failed update does not leave the note locked; a
                    // failed unlock is only logged.
                    try {
                        DraftLockManager.getInstance().lock(guid)
                        EvernoteDatabaseUpdateHelper.onNoteChanged(account, guid, linkedNoteBookGuid != null)

                        account.getTimeProvider()
                                .update(dataUri, values, selectionString, arrayOf(guid))
                    } finally {
                        try {
                            DraftLockManager.getInstance().unlock(guid)
                        } catch (e: IOException) {
                            LOG.debug("failed to unlock note we expected to be locked in bulkMoveReminders $guid", e)
                        }
                    }
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            // Any failure ends the run and is logged. Rows already written stay moved, since
            // nothing in this method rolls them back.
            LOG.error("error bulk moving note reminder orders", e)
        } finally {
            if (cursor != null) {
                try {
                    cursor.close()
                } catch (exception: Exception) {
                }
            }
        }
    }

    protected fun updateActionModeOverlayPosition(animate: Boolean) {

        if (!isActionModeActive()) {
            return
        }

        val overlay = actionModeOverlay ?: return

        // Header rows are subtracted so that pos is an adapter position. Header children give a
        // negative pos and are skipped.
        val firstVisible = noteListView!!.firstVisiblePosition - noteListView!!.headerViewsCount
        var lastActivePosition = -1

        // This finds the last visible child whose group is enabled or visible. The overlay is
        // anchored at the child just after it, or at child 0 if none qualifies.
        for (i in 0 until noteListView!!.childCount) {
            val pos = firstVisible + i
            if (pos < 0) {
                continue
            }
            val groupPos = listAdapter!!.getGroupIndex(pos)
            if (listAdapter!!.isGroupEnabled(groupPos) || listAdapter!!.isGroupVisible(groupPos)) {
                lastActivePosition = i
            }
        }

        val anchorViewPosition = lastActivePosition + 1
        // When every visible child is active, the anchor index equals childCount and no anchor is
        // on screen.
        if (anchorViewPosition < noteListView!!.childCount) {
            val anchorView = noteListView!!.getChildAt(anchorViewPosition)
            // In reminders mode the full-size overlay is shifted down to the anchor, covering the
            // rows below it, and never moves above the list top.
            if (isRemindersActionMode) {
                val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                overlay.layoutParams = layoutParams
                overlay.translationY = Math.max(0f, anchorView.y)
            } else if (anchorView != null && anchorView.y >= 0) {
                val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, anchorView.y.toInt())
                overlay.layoutParams = layoutParams
                overlay.translationY = 0f
                overlay.visibility = View.VISIBLE
                setAdapterEnabled(true)
            } else {
                overlay.visibility = View.GONE
                setAdapterEnabled(false)
                return
            }
        } else {
            if (isRemindersActionMode) {
                // With no anchor on screen, the reminders overlay is pushed to the list's bottom
                // edge, out of view.
                overlay.translationY = noteListView!!.height.toFloat()
            }
        }
        // The fade goes from 0 to 1 over 200 ms. A failure here is only logged and leaves the
        // placement already set.
        if (animate) {
            try {
                val anim = AlphaAnimation(0.0f, 1.0f)
                anim.duration = 200
                overlay.startAnimation(anim)
            } catch (e: Exception) {
                LOG.error("updateActionModeOverlayPosition - exception thrown in animation block", null)
            }
        }
    }

    override fun setMaskVisibility(visible: Boolean) {
        val activity = mActivity
        val window = activity.window ?: return
        val windowRoot = window.decorView as ViewGroup? ?: return
        var mask: View? = windowRoot.findViewById(R.id.mask)

        // The mask is added to the decor view once and found by R.id.mask afterwards, so repeated
        // calls reuse one view.
        if (mask == null) {
            mask = View(activity)
            mask.id = R.id.mask
            ViewUtil2.setBackground(mask, activity.resources.getDrawable(R.drawable.fd_default_bg))
            windowRoot.addView(mask, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        if (visible) {
            mask.visibility = View.VISIBLE
        } else {
            mask.visibility = View.GONE
        }
    }

    @Deprecated("")
    override fun shouldToolbarCastShadow(): Boolean {
        var outVal: Boolean

        // no shadow while a banner message is showing
        if (MessageHandler.getInstance().isShowing(PlacementType.BANNER)) {
            return false
        }

        // defer to a parent EvernoteFragment
        val parent = parentFragment
        if (parent is EvernoteFragment) {
            outVal = parent.shouldToolbarCastShadow()
        } else {
            val header = headerView
            // A shadow shows when there is no visible header, when the empty state is hidden, or
            // when the list has scrolled past its first position.
            outVal = header == null
                    || header.visibility == View.GONE
                    || emptyStateLayout!!.visibility == View.GONE
                    || listPosition > 0
        }
        return outVal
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
        if (isListModeActive()) {
            swipeRefreshLayout?.let {
                val headerHeight = headerView!!.height
                // Places the refresh spinner below the header. For example, a header of 200 px
                // with a refreshHeaderHeight of 100 gives an end target of 250.
                val progressOffset = headerHeight + (it.progressCircleDiameter / 2)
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

    internal open fun moveNotesToAccount(fromAccount: Account2, toAccount: Account2, selectedNotes: HashMap<Int, String>?, removePhoneOrigin: Boolean, oldParentGuid: String?, oldParentType: String?, removeEvernoteOrigin: Boolean, newParentGuid: String?) {
        // The selected guids are copied into a new list, so later changes to the selection map do
        // not reach the task. A null map throws.
        MoveNotesAsyncTask(this, fromAccount, toAccount, ArrayList(selectedNotes!!.values), removePhoneOrigin, oldParentGuid, oldParentType, removeEvernoteOrigin, newParentGuid).executeMultiNoteTask()
    }

    internal open fun updateNoteList() {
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

    internal open fun updateNoteAtPosition(entityHelper: NoteListCursor?, position: Int, previousGuid: String?) {
        // Reminder action mode counts as single selection here.
        val multiSelect = isActionModeActive() && !isRemindersActionMode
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
                                    if (previousGuid == noteListAdapter?.getString(fpos - l, 0)) {
                                        newPosition = fpos - l
                                        break
                                    }
                                }
                                // At distance 0 both sides are the same row, so the upper side is
                                // checked only from distance 1.
                                if (l > 0) {
                                    if (fpos + l < count) {
                                        if (previousGuid == noteListAdapter?.getString(fpos + l, 0)) {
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
            if (!upsellShown.value && nbGuid == AppPrefs.nbGuidForOfflineNbUpsell.value && !hasLinkedContent && !DisplayUtils.shouldSuppressDialog(mActivity)) {
                betterShowDialog(2132)
                upsellShown.setValue(true)
            }
        }
    }

    internal open fun refreshNoteCount() {
        // Without a footer the count is not needed, so savedPosition is reset to 0.
        if (!this.hasFooter) {
            this.savedPosition = 0
            loadWorkspaceForNotebook()
        } else {
            val noteStoreProvider = account.noteStoreProvider
            val notebookKey = createNotebookParams().guid
            val flag = isLinked
            // The count runs in the background, and its result is handled on the main thread while
            // the activity is alive. The workspace loads whether or not the count succeeds.
            noteStoreProvider.getNotebookShareCountCached(notebookKey, flag).subscribeOn(WorkerSchedulers.io()).observeOn(MainThreadSchedulers.mainThread()).compose(com.evernote.lifecycle.LifecycleTransformers.bindActivityMaybe<Int>(mActivity)).subscribe { count: Int?, throwable: Throwable? ->
                if (throwable == null) {
                    savedPosition = count ?: 0
                } else {
                    LOG.error(throwable, null)
                }
                loadWorkspaceForNotebook()
            }
        }
    }

    @MainThread
    internal open fun createAdapter(mediaCursor: NoteListCursor?, justSet: Boolean) {
        LOG.debug("createAdapter()::justSet=" + justSet, null)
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
            viewHelper = headerAdapter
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
                footerView = NoteListFooterView(context!!)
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
                dragSortListView.setDropListener(dragListener)
                // Drag and drop is disabled when reminders are shown in date sections.
                val shouldDrag = sortHelper!!.sort != SortOrder.BY_REMINDER_DATE_SECTIONS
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
                setEmptyMode(true)
            } else {
                setEmptyMode(false)
                this.contentLoaded = true
                if (listPosition > 0) {
                    LOG.info("createAdapter()::set mPosition=$listPosition", null)
                    this.refreshScrollHeader()
                }
            }
            refreshView()
            checkClipboardForUrl()

            // The AI tip card shows only in the main note list, not in search results, the picker
            // or the drawer activity.
            if (this !is SearchResultsListFragment && this !is NoteListPickerFragment && !(mActivity != null && mActivity is DrawerNoteListActivity)) {
                if (!AppPrefs.huaweiChannelRemindShow.value && !ConfigManager.getInstance().isUnderChannelReview() && AiFeatureGate.isHuaweiChannel() && !AiFeatureGate.isHuaweiChannelAiEnabled()) {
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
                        startMultiSelectNoteActionMode(isLockedStateMatching(), false)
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
    open protected fun onGuidUpdated(guid: String?, newGuid: String?) {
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
        CreateHomeShortcutsAsyncTask(this, this.account, this.getSelectedNoteGuids(), appContext, this.isLinked).executeMultiNoteTask()
    }
    /** The list's item clicks, headers and footers left out, go to onAdapterItemClick. */
    class NoteListItemClickListener(@JvmField val fragment: NoteListFragment, listView: ListView) :
        HeaderFooterItemClickListener(listView)

    protected open fun onAdapterItemClick(view: View?, position: Int, id: Long) {
        LOG.debug("onAdapterItemClick - position = $position; id = $id", null)
        handleNoteClick(listAdapter!!.getChildIdAt(position), view, false)
    }

    internal open fun getNoteListHelper(isUploadQuery: Boolean): NoteListCursor? {
        return createEntityHelper(isUploadQuery, false)
    }

    private var pendingRunnable: Runnable? = null
    private var pendingGuid: String? = null
    protected var unpaidCardHelper: RemindUnpaidCardHelper? = null
    protected var ralveRixCardManager: RalveRixCardManager? = null
    protected var pendingReload: Boolean = false
    protected var showHeader: Boolean = false
    internal var popupAnchor: PopupAnchor? = null
    protected var isFirstLoad: Boolean = false
    private var syncReceiver: BroadcastReceiver? = null
    private var notebookSubmitHelper: NotebookSubmitHelper? = null
    private var accountReceiver: BroadcastReceiver? = null
    protected var selectionRestored: Boolean = false

    /**
     * Builds one composite cursor. Its children are the reminder cursors and, unless onlyReminders
     * is set, the main note cursor, which is always added last. When the build succeeds and
     * needsRefresh is set, it also refreshes the notebook fields, counts and footer state.
     */
    internal open fun createEntityHelper(chunkMode: Boolean, onlyReminders: Boolean): NoteListCursor {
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
                DraftLockManager.getInstance().lock(theGuid)
                entityHelperBase!!.setGuid(EvernoteService.getUpdatedGuid(account, theGuid, 0))
            } finally {
                try {
                    DraftLockManager.getInstance().unlock(theGuid)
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
                if (sortHelper!!.showUpcoming) {
                    rangeEnd = 0
                } else {
                    val c = Calendar.getInstance()
                    c[Calendar.HOUR_OF_DAY] = 23
                    c[Calendar.MINUTE] = 59
                    c[Calendar.SECOND] = 59
                    rangeEnd = c.timeInMillis
                }
                dueDateFlt.setDueDateRange(0, rangeEnd, date,
                        sortHelper!!.showCompleted)

                noFilterHelper.setDueDateFilter(date,
                        sortHelper!!.showCompleted)

                helperNonSubscription.setIncompleteTasks(date, rangeEnd,
                        sortHelper!!.showCompleted)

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
                            account, 0, NoteListCursor.SortOrder.BY_TASK_DUE_DATE_19, dueDateFlt))
                    reminderHelpers.add(LinkedNotebookCursorHelper(
                            account, 0, NoteListCursor.SortOrder.BY_TASK_DATE_19, noFilterHelper))
                    // The archived cursors are only built when completed or upcoming reminders are
                    // hidden. If both are shown there is nothing extra to count, and lastPosition
                    // stays 0.
                    if (!sortHelper!!.showCompleted || !sortHelper!!.showUpcoming) {
                        archivedReminderHelpers.add(LinkedNotebookCursorHelper(
                                account, 0, NoteListCursor.SortOrder.BY_TASK_DUE_DATE_19, dueDateFltNoSub))
                        archivedReminderHelpers.add(LinkedNotebookCursorHelper(
                                account, 0, NoteListCursor.SortOrder.BY_TASK_DATE_19, noFilterArchivedHelper))
                    }
                } else {
                    reminderHelpers.add(LinkedNotebookCursorHelper(
                            account, 0, NoteListCursor.SortOrder.BY_REMINDER_NOTEBOOK,
                            helperNonSubscription))
                    if (!sortHelper!!.showCompleted || !sortHelper!!.showUpcoming) {
                        archivedReminderHelpers.add(LinkedNotebookCursorHelper(
                                account, 0, NoteListCursor.SortOrder.BY_REMINDER_NOTEBOOK,
                                nonSubscriptionHelper))
                    }
                }
            } else {
                if (sortHelper!!.sort == NoteListCursor.SortOrder.BY_REMINDER_DATE_SECTIONS) {
                    reminderHelpers.add(NoteListCursor(
                            account, 0, NoteListCursor.SortOrder.BY_TASK_DUE_DATE_19, dueDateFlt))
                    reminderHelpers.add(NoteListCursor(
                            account, 0, NoteListCursor.SortOrder.BY_TASK_DATE_19, noFilterHelper))
                    if (!sortHelper!!.showCompleted || !sortHelper!!.showUpcoming) {
                        archivedReminderHelpers.add(NoteListCursor(
                                account, 0, NoteListCursor.SortOrder.BY_TASK_DUE_DATE_19, dueDateFltNoSub))
                        archivedReminderHelpers.add(NoteListCursor(
                                account, 0, NoteListCursor.SortOrder.BY_TASK_DATE_19, noFilterArchivedHelper))
                    }
                } else {
                    reminderHelpers.add(NoteListCursor(
                            account, 0, NoteListCursor.SortOrder.BY_REMINDER_NOTEBOOK, helperNonSubscription))
                    if (!sortHelper!!.showCompleted || !sortHelper!!.showUpcoming) {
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
        val privateLockEnabled = AppPreferences.getBoolean("key_private_lock_status", false)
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
                            isBusiness = linkedInfo.dirty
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
                            isBusiness = dirtyInfo.dirty
                            notebookType = dirtyInfo.rowId
                            notebookName = dirtyInfo.name
                            notebookGuid2 = dirtyInfo.guid
                            // Marks the user record stale, so the next sync fetches the business info again.
                            account.accountInfo.setLastUserRefreshTime(0L, true)
                            footerText = queryStringValue(account, notebookGuid2)
                        }
                    }
                    mActivity.invalidateOptionsMenu()
                }
            } else if (isHelperActive()) {
                val business = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isBusinessAccount()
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
                        || (linkedNotebookModel)?.isNoCreateNotes == true) {
                    linkedNotebookModel = null
                    uiHandler.post { maybeShowBusinessPrompt(false) }
                }
            }
            // The header only falls back to the default notebook's name when no header is set yet.
            if (TextUtils.isEmpty(headerText) && (TextUtils.isEmpty(notebookName)
                            || isLinked && (notebookRestrictions)?.isNoCreateNotes == true)) {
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
            try {
                if (archivedReminders.refreshAt(0)) {
                    lastPosition = archivedReminders.countLinkedItems() - localNoteCount
                }
            } finally {
                archivedReminders.close()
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
                    && !account.accountInfo.isNotebookReminderDialogDismissed(notebookGuid)
                    && localNoteCount > 0
                    && reminderFilter === NotificationLevel.NONE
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
                hasLinkedContent = account.noteStoreProvider.isNotebookOffline(nspGuid, true)
            } else {
                // The footer flag is true only for shared status 3 or 4. The status is queried
                // twice.
                hasFooter = (account.noteStoreProvider.getNotebookSharedStatus(nspGuid) == 4
                        || account.noteStoreProvider.getNotebookSharedStatus(nspGuid) == 3)
                hasLinkedContent = account.noteStoreProvider.isNotebookOffline(nspGuid, false)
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

    fun onFocusChanged(requested: Boolean) {
        showSelection = requested
        val adapter = listAdapter
        val helper = noteListAdapter
        if (adapter != null && helper != null) {
            if (requested) {
                adapter.setExtraState(helper.getString(selectedPosition, 0))
                getNoteCount()
            } else {
                // Losing focus clears the selection index to -1 and the adapter's extra state.
                selectedPosition = -1
                adapter.setExtraState(null)
                getNoteCount()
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
        CreateShortcutsAsyncTask(this, account, getSelectedNoteGuids(), appContext, notebookGuid).executeMultiNoteTask()
    }

    /**
     * used to refresh the menus for "add shortcut", "remove shortcut"
     */
    protected open fun refreshShortcutMenuItems(shortcuts: Collection<String>) {
        // A null key set or an unavailable selected note hides both menu items.
        val oldShortcuts = account.settingsProvider.getShortcutKeys()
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

    protected open fun getLayoutId(): Int {
        return R.layout.note_list_layout
    }

    fun onTaskFinished(success: Boolean) {
    }

    override fun getDialogId(): Int {
        return 2100
    }

    override fun getFragmentName(): String {
        return "NoteListFragment"
    }

    fun onCardDismissed() {}

    /**
     * Only the target ids 14 and 15 count as delete actions.
     */
    /** The list shows the trash (14, or 15 for the business trash): notes there can only be restored or expunged. */
    private fun isLockedStateMatching(): Boolean = entityHelperBase?.let { isDeleteAction(it.scope) } ?: false

    /** Whether the filter is the all-notes list (0, or 7 for the business notes): it is titled "All notes". */
    private fun isSectionSort(filterBy: Int): Boolean = filterBy == 0 || filterBy == 7

    protected open fun isDeleteAction(targetId: Int): Boolean {
        return (targetId == 15
                || targetId == 14)
    }

    fun isCardEnabled(): Boolean {
        return true
    }

    /**
     * Callbacks for a tutorial popup anchored on the icon inside skittle_0. finish() acts only
     * after a touch has been recorded.
     */
    protected inner class ReminderCallbacks(private val helpItem: Tutorial.TutorialStep) : PopupController.TargetProvider,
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
                skittlesController!!.setOpen(true)
                if (helpItem.stepId === Tutorial.TutorialStepId.SKITTLE_CLICK_PLUS) {
                    Tracker.trackEvent("nau", "FLE", "fab_tap", null)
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
        override fun onTouch(event: MotionEvent?, positive: Boolean) {
            wasPositive = positive
            hasTouched = true
        }
    }

    companion object {
        @JvmField internal val LOG = Logger2.forClass(NoteListFragment::class.java)
        @JvmField
        val DEBUG_ENABLED = AccountUtils.features().isTrialExpired()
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

        @JvmStatic
        fun scrollListTo(fragment: NoteListFragment, position: Int, rowId: Long) {
            fragment.scheduleRefresh(position, rowId, false)
        }

        /**
         * Shows or hides the CommEngine banner view for the given placement.
         */
        @JvmStatic
        fun showCommEngineBanner(fragment: NoteListFragment, placementId: String): Boolean {
            var found: Boolean = false

            // The banner is inflated only once and reused. If the fragment has no view yet, or the
            // stub is missing, the call returns false and nothing is created.
            if (fragment.embeddedView == null) {
                val v: View? = fragment.view
                if (v == null) {
                    LOG.warn("showCommEngineBanner - getView() is null; aborting", null)
                    return false
                }
                val viewStub: View? = v.findViewById(R.id.comm_engine_banner)
                if (viewStub == null) {
                    LOG.warn("showCommEngineBanner - findViewById is null; aborting", null)
                    return false
                }
                fragment.embeddedView =
                    (viewStub.findViewById<View>(R.id.comm_engine_banner) as ViewStub).inflate() as CommEngineEmbeddedView
            }

            found = fragment.embeddedView!!.show(
                fragment.mActivity,
                PlacementType.BANNER,
                placementId
            )
            // The banner stays hidden when the placement has nothing to show.
            fragment.embeddedView!!.visibility = if (found) View.VISIBLE else View.GONE

            return found
        }

        /**
         * Adds a CommEngine card for the given placement to the first card container if that container is empty.
         */
        @JvmStatic
        fun showCommEngineCard(fragment: NoteListFragment, placementId: String): Boolean {
            var isSet: Boolean = false
            val cardContainer: List<FrameLayout>? = fragment.frameLayouts

            // Only the first container is used, and it is left alone if it already holds a child.
            if (cardContainer == null || cardContainer.size == 0) {
                LOG.warn("showCommEngineCard - mCardContainer is null or empty; returning false", null)
                return isSet
            }
            val frameLayout: FrameLayout = fragment.frameLayouts!!.get(0)
            if (frameLayout.getChildCount() > 0) {
                LOG.warn("showCommEngineCard - cardContainer has a child in it already; returning false", null)
                return isSet
            }
            val commEngineCardView: CommEngineEmbeddedView =
                LayoutInflater.from(fragment.mActivity).inflate(
                    R.layout.comm_engine_message_banner_view,
                    frameLayout,
                    false
                ) as CommEngineEmbeddedView

            val isFilled: Boolean =
                commEngineCardView.show(fragment.mActivity, PlacementType.CARD, placementId)
            if (isFilled) {
                frameLayout.addView(commEngineCardView)
            }
            // True is returned once a card has been tried, whether or not it was filled.
            isSet = true
            return isSet
        }

        /**
         * Tints the icons of the given menu items with the theme's primary icon color.
         *
         * @param fragment current NoteListFragment
         * @param menu     menu holding the items
         * @param itemIds  list of menu items to tint
         */
        @JvmStatic
        fun tintMenuIcons(fragment: NoteListFragment, menu: Menu, itemIds: IntArray) {
            val iconTintColor: Int = fragment.mActivity.getThemeColor(R.attr.iconsPrimary)
            // Ids with no matching menu item are skipped. An item whose icon is null throws at the
            // !! below.
            for (itemId in itemIds) {
                val item: MenuItem? = menu.findItem(itemId)
                if (item != null) {
                    val wrapedIcon: Drawable = DrawableCompat.wrap(item.icon!!)
                    DrawableCompat.setTint(wrapedIcon, iconTintColor)
                    item.setIcon(wrapedIcon)
                }
            }
        }

        @JvmStatic
        @JvmName("moveNoteToSpace")
        internal fun moveNoteToSpace(frag: NoteListFragment, gmapParams: HashMap<*, *>) {
            // The sync is requested right after the task starts, without waiting for its result.
            VelviTraMoveNoteAsyncTask(frag, frag.account, gmapParams as HashMap<String, Boolean>).executeMultiNoteTask()
            val so = SyncService.SyncOptions()
            SyncService.requestSync(so, "From move note to space.")
        }

        /** Has the list's handler refresh the cursor (message 100 with arg1, as NoteListHandler reads it) after delayMillis. */
        @JvmStatic
        internal fun refreshCursorDelayed(frag: NoteListFragment, arg1: Int, delayMillis: Long) {
            val msg = frag.uiHandler.obtainMessage(100)
            msg.arg1 = arg1
            frag.uiHandler.sendMessageDelayed(msg, delayMillis)
        }

        @JvmStatic
        internal fun animateListIn(frag: NoteListFragment, flag: Boolean) {
            when {
                // Only a true flag does anything; false leaves the list as it is.
                flag -> {
                    //animate in
                    val height = frag.listView!!.height
                    // The list starts one list height lower and transparent, then slides up and
                    // fades in over 400 ms.
                    frag.listView!!.translationY = height.toFloat()
                    frag.listView!!.alpha = 0f
                    frag.listView!!.animate().translationY(0f).alpha(1f).setDuration(400)

                    // show the contextual tooltip after a short delay
                    SnackbarUtil.showContextSnackbarAfter(frag.mActivity, frag.account, frag.bannerContainer, 1500)
                }
            }

        }

        @JvmStatic
        internal fun handleSkittleClick(frag: NoteListFragment, tutorialStepId: Tutorial.TutorialStepId, started: Boolean) {
            val msgKey: MessageTypes.TutorialMessageKey
            // Other step ids track nothing, but the prompt flag is still cleared.
            when (tutorialStepId) {
                Tutorial.TutorialStepId.SKITTLE_CLICK_TEXT_NOTE -> {
                    msgKey = if (started) {
                        MessageTypes.TutorialMessageKey.TUTORIAL_1_STARTED
                    } else {
                        MessageTypes.TutorialMessageKey.TUTORIAL_1_CANCELED
                    }
                    frag.trackNauShown(msgKey, true)
                }
                Tutorial.TutorialStepId.SKITTLE_CLICK_CAMERA -> {
                    msgKey = if (started) {
                        MessageTypes.TutorialMessageKey.TUTORIAL_2_STARTED
                    } else {
                        MessageTypes.TutorialMessageKey.TUTORIAL_2_SKIPPED
                    }
                    frag.trackNauShown(msgKey, true)
                }
                // Reminder and handwriting clicks share the third tutorial's keys.
                Tutorial.TutorialStepId.SKITTLE_CLICK_REMINDER,
                Tutorial.TutorialStepId.SKITTLE_CLICK_HANDWRITING -> {
                    msgKey = if (started) {
                        MessageTypes.TutorialMessageKey.TUTORIAL_3_STARTED
                    } else {
                        MessageTypes.TutorialMessageKey.TUTORIAL_3_SKIPPED
                    }
                    frag.trackNauShown(msgKey, true)
                }
                else -> {
                }
            }
            frag.isPromptShowing = false
        }

        @JvmStatic
        fun createMessageIntent(fragment: NoteListFragment, notebookGuid: String, forceNoTabs: Boolean): Intent {
            return MessageComposerIntent.MessageComposerIntentBuilder(fragment.mActivity).apply {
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

        protected val logger: Logger = Logger.forClass(NoteListFragment::class.java)

        // Request codes
        private const val REQUEST_CODE_ADD_TAG = 1
        private const val REQUEST_CODE_NEW_TASKIFY = 2
        private const val REQUEST_CODE_SET_REMINDER = 4
        private const val REQUEST_CODE_CHOOSE_NOTEBOOK = 6
        private const val REQUEST_CODE_MOVE_TO_LINKED_NOTEBOOK = 7
        private const val REQUEST_CODE_DUPLICATE_NOTE = 8
        private const val REQUEST_CODE_SORT_BY = 9
        private const val REQUEST_CODE_BEGIN_SHARE = 11
        private const val REQUEST_CODE_CHOOSE_WORKSPACE = 12
        private const val REQUEST_CODE_CHOOSE_PERSONAL_NOTEBOOK = 13

        var headerFlag3: Boolean = false}
}
