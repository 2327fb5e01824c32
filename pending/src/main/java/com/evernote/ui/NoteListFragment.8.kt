package com.evernote.ui

import android.content.BroadcastReceiver
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.AppPreferences
import com.evernote.Pref
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.client.tracker.Tracker
import com.evernote.help.HelpManager
import com.evernote.messages.MessageManager
import com.evernote.ui.helper.AbstractCursorList
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.ReminderDisplayOptions
import com.evernote.ui.helper.ViewOptionsDialogs
import com.evernote.ui.search.SearchListCallbacks
import com.evernote.ui.widget.SwitchCompatFix
import com.evernote.util.ShortcutUtil
import com.evernote.util.ViewUtil2
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.mobeta.android.dslv.DragSortListView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.obnevio.R
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.home.view.HomeHeaderSelectBarView
import com.obnevio.main.activity.MainActivity
import com.obnevio.notebook.activity.NotebookActivity
import logging2.Logger2 as Logger
import java.util.Calendar
import java.util.HashMap

/**
 * Note list screen. createView inflates the layout, picks a refresh style from pageSize, and
 * restores selection and reminder state from the saved bundle.
 */
open class NoteListFragment : EvernoteFragment(), AbstractCursorList.CursorListener, ShortcutUtil.ShortcutsListener, MessageManager.CardHolder, HelpManager.HelpListener, SearchListCallbacks, ViewOptionsDialogs.OptionsSource, ProgressAsyncTask.TaskResultListener, FreshmanChecker.FreshmanCallback {

    private var noteReceiver: BroadcastReceiver? = null
    protected lateinit var appBarLayout: AppBarLayout
    protected lateinit var collapsingToolbar: CollapsingToolbarLayout
    protected lateinit var contentContainer: ViewGroup
    lateinit var contentContainer2: ViewGroup
    protected lateinit var toolbar2: Toolbar
    private lateinit var titleView: TextView     // 标题
    protected lateinit var listView: ListView
    protected var bannerContainer: ViewGroup? = null
    protected lateinit var headerContainer: ViewGroup
    protected var alwaysShowEmptyImage = false
    protected var disableDefaultBizNbPrompt: Boolean = false
    protected var contextMenuEnabled: Boolean = true
    protected lateinit var countText: TextView
    protected lateinit var detailText: TextView // nbCoverOfflineNbMbs
    protected lateinit var emptyStateLayout: RelativeLayout

    protected lateinit var emptyStateStub: ViewStub   // Holder of private_lock_mask
    protected lateinit var headerView: View
    protected lateinit var emptyView: View
    protected lateinit var notebookShareInfo: TextView
    protected lateinit var iconView: ImageView
    protected lateinit var emptyPickerView: TextView
    protected lateinit var actionModeOverlay: View
    protected lateinit var emptyViewStub: ViewStub
    protected lateinit var offlineSwitch: SwitchCompatFix   // Contains nb_cover_offline_switch
    protected lateinit var ssoViewStub: ViewStub
    protected lateinit var bannerStub: ViewStub

    protected lateinit var sortHelper: ReminderDisplayOptions
    protected var reminderNoteGuid: String? = null
    protected var reminderNotebookGuid: String? = null
    protected var reminderCreationInProgress: Boolean = false
    protected var selectionHelper: ViewOptionsDialogs.ViewOptionAdapter? = null
    protected var initialized: Boolean = false
    protected var viewOptions: Int = 0
    protected var listAdapter: ExpandableAdapter? = null
    // 11: smart refresh layout, 12: swipe refresh layout, 13: no refresh layout
    protected var pageSize: Int = 12
    protected var showGroupHeaders: Boolean = true
    protected var selectedPosition: Int = 0
    protected var showSelection: Boolean = false
    protected var showEmptyState: Boolean = true
    /**
     * Nullable because restoring from a bundle can put null here.
     */
    protected var multiSelectReminderMap: HashMap<Int, String>? = HashMap()
    protected var listPosition: Int = 0
    /**
     * Volatile so that a write from one thread is seen by readers on other threads.
     */
    @Volatile
    protected var askedToSetDefaultBizNb: Boolean = false
    @Volatile
    protected var lastAccountKey: String? = null

    protected var hideHeader: Boolean = false
    protected var selectedNotes: HashMap<Int, String> = HashMap()
    protected var hasLinkedContent: Boolean = false
    protected var selectedGuid: String?= null
    protected var isPromptShowing: Boolean = false
    /**
     * The sort order is loaded under the "NoteListFragment" key, with BY_DATE_UPDATED_91 as the
     * fallback.
     */
    protected var sortOrder = NoteListCursor.SortOrder.load("NoteListFragment", NoteListCursor.SortOrder.BY_DATE_UPDATED_91)
    protected var homeHeaderSelectBar: HomeHeaderSelectBarView? = null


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
        collapsingToolbar = appBarLayout.findViewById(R.id.collapsing_toolbar)
        toolbar2 = contentContainer2.findViewById(R.id.toolbar)
        titleView = toolbar2.findViewById(R.id.toolbar_title)
        if (getHostActivity() is MainActivity) {
            titleView.setOnClickListener {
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
        val params = titleView.layoutParams as Toolbar.LayoutParams
        params.marginStart = homeMarginStart
        titleView.layoutParams = params
        // Outside MainActivity the title shows no compound drawables.
        if (mActivity !is MainActivity) {
            titleView.setCompoundDrawables(null, null, null, null)
        }
        toolbar2.overflowIcon = resources.getDrawable(drawableId, null)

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
        this.registerForContextMenu(listView)
        // The options adapter is kept across view recreation and built only on the first
        // createView.
        if (selectionHelper === null) {
            this.selectionHelper = ViewOptionsDialogs.createOptionsAdapter(mActivity, this, NoteListPositionListener(this))
        }

        addHeaderViews()

        initReminderCard()

        actionModeOverlay = contentContainer2.findViewById(R.id.action_mode_overlay)
        actionModeOverlay.setSoundEffectsEnabled(false)

        emptyViewStub = contentContainer2.findViewById(R.id.empty_view)
        ssoViewStub = contentContainer2.findViewById(R.id.enable_sso_view)
        emptyPickerView = contentContainer2.findViewById(R.id.empty_picker_view)
        emptyStateStub = contentContainer2.findViewById(R.id.private_lock_mask)
        bannerStub = contentContainer2.findViewById(R.id.shortcuts_stub)

        val lockTipsTextView = contentContainer2.findViewById<TextView>(R.id.private_lock_tips)
        val sp = AppPreferences.getAppPreferences(mActivity)
        // The sort stays as it is; both reminder flags default to true when the preference is
        // missing.
        sortHelper = sortHelper.copy(
                sort = sortHelper.sort,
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

            // A missing key leaves multiSelectReminderMap null instead of an empty map.
            multiSelectReminderMap = savedInstanceState.getSerializable("SI_MULTISELECT_REMINDERS_MAP") as HashMap<Int, String>?
            isPromptShowing = savedInstanceState.getBoolean("SI_SKITTLE_TUTORIAL_STEP_TRACKED", false)
            reminderCreationInProgress = savedInstanceState.getBoolean("SI_REMINDER_CREATION_IN_PROGRESS", false)
            hasLinkedContent = savedInstanceState.getBoolean("SI_NOTEBOOK_OFFLINE", false)
        }

        emptyStateLayout = contentContainer2.findViewById(R.id.notebook_cover_holder)
        headerView = mActivity.layoutInflater.inflate(R.layout.notebook_cover_layout, emptyStateLayout, false)
        notebookShareInfo = headerView.findViewById(R.id.notebook_share_info)
        val accountName: TextView = headerView.findViewById(R.id.account_name)
        iconView = headerView.findViewById(R.id.notebook_share_icon)
        emptyView = headerView.findViewById(R.id.notebook_share_container)
        offlineSwitch = headerView.findViewById(R.id.nb_cover_offline_switch)
        detailText = headerView.findViewById(R.id.nb_cover_offline_nb_mbs)
        val obcl = OfflineNotebookCheckedListener(this)
        offlineSwitch.setOnCheckedChangeListener(obcl)
        // updateHeaderVisibility runs only after the cover header and its children are bound and
        // added.
        emptyStateLayout.addView(headerView)
        updateHeaderVisibility()

        ViewUtil2.adjustLayoutForActivity(mActivity, emptyStateLayout.parent as View, true)

        contentContainer = contentContainer2.findViewById(R.id.scroll_hdr)
        countText = contentContainer.findViewById(R.id.list_header_title)
        listView.visibility = View.VISIBLE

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
                account.info().hasBusinessLinked() &&
                !disableDefaultBizNbPrompt &&
                !account.info().hasDefaultBusinessNotebook() &&
                !Pref.Business.neverShowDefaultBusinessNotebookDialog.value()) {
            // The flag is set before the activity is launched, so a second call made before the
            // result arrives returns early.
            askedToSetDefaultBizNb = true
            // Request code 7 identifies this result when it comes back.
            startIntentForResult(Intent(mActivity, DefaultBusinessNotebookActivity::class.java), 7)
        }
    }

    companion object {
        protected val LOG = Logger.forClass(NoteListFragment::class.java)
    }
}
