package com.evernote.ui

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ListView
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.help.Tutorial
import com.evernote.help.TutorialManager
import com.evernote.messages.MessageManager
import com.evernote.messages.MessageTypes
import com.evernote.asynctask.VelviTraMoveNoteAsyncTask
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.client.SyncService
import com.evernote.engine.comm.CommEngineEmbeddedView
import com.evernote.ui.helper.AbstractCursorList
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.NoteQueryBuilder
import com.evernote.ui.helper.ViewOptionsDialogs
import com.evernote.ui.search.SearchListCallbacks
import com.evernote.ui.skittles.SkittlesController
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.util.AccountUtils
import com.evernote.util.FeatureGate
import com.evernote.util.ShortcutUtil
import com.evernote.util.SnackbarUtil
import com.evernote.util.TabletUtils
import com.obnevio.R
import com.obnevio.common.views.NoteListFooterView
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.home.view.HomeHeaderSelectBarView
import com.obnevio.main.activity.MainActivity
import app.image.LockState
import app.image.NotebookRestrictions
import broadcast.ContentClass
import logging2.Logger2
import java.util.HashMap

open class NoteListFragment : EvernoteFragment(), AbstractCursorList.CursorListener, ShortcutUtil.ShortcutsListener, MessageManager.CardHolder, Tutorial.HelpListener, SearchListCallbacks, ViewOptionsDialogs.OptionsSource, ProgressAsyncTask.TaskResultListener, FreshmanChecker.FreshmanCallback {

    internal var allowAutoOpen: Boolean = false

    protected var entityHelper: NoteQueryBuilder? = null

    protected var isLinked: Boolean = false
    protected var isBusinessNotebook: Boolean = false

    protected var headerHeight: Int = 0

    protected var notebookRestrictions: NotebookRestrictions? = null
    protected var notebookGuid: String? = null

    protected var notebookType: Int = 0

    protected var sortOrder: NoteListCursor.SortOrder? = NoteListCursor.SortOrder.load("NoteListFragment",
            NoteListCursor.SortOrder.BY_DATE_UPDATED_91)

    protected var infoScreen: String? = null

    protected var currentNotebookName: String? = null
    protected var notebookName: String? = null

    protected var homeHeaderSelectBar: HomeHeaderSelectBarView? = null
    @Volatile
    protected var lastAccountKey: String? = null
    @Volatile
    protected var currentRestrictions: NotebookRestrictions? = null
    protected var skittlesController: SkittlesController? = null
    protected var isPublishedBusinessNotebook: Boolean = false
    protected var mIsBusinessTag: Boolean = false
    protected var isBusinessStack: Boolean = false
    protected var listView: ListView? = null
    protected var isPromptShowing: Boolean = false
    protected var bannerContainer: ViewGroup? = null
    protected var commEngineView: CommEngineEmbeddedView? = null
    protected var contentFrame: FrameLayout? = null
    protected var contentStub: ViewStub? = null
    protected var guideOverlay: View? = null
    protected var bannerStub: ViewStub? = null
    protected var banner: EvernoteBanner? = null
    private var footerView: NoteListFooterView? = null
    private var appContext: Context = Evernote.getAppContext()
    protected var mIntentHandled: Boolean = false
    protected var mNeedsRefresh: Boolean = true
    protected var isInit: Boolean = false
    protected var isSearch: Boolean = false
    protected var mCreateShortcut: Boolean = false
    protected var mHideHeader: Boolean = false
    protected var mRefreshEnabled: Boolean = true
    protected var mFirstLoad: Boolean = true
    protected var lockState: Int = LockState.NO_LOCK.value
    var uiHandler: Handler = MainThreadHandler(this, Looper.getMainLooper())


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
            var restrictions: NotebookRestrictions? = null
            infoScreen = null

            // Starts from the session's business state; for notebook lists it is later replaced by
            // the notebook's own business flag, and it feeds setBusiness on the query.
            allowAutoOpen = getAccount().isBusinessSession()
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
                val filterTitle2 = if (TextUtils.isEmpty(query)) "*" else androidx.appcompat.view.a_2.c(query, "*")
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
                    currentNotebookName = androidx.constraintlayout.core.a_2.e(filterTitle2, 1, 0)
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
                    restrictions = com.davemorrissey.labs.subscaleview.c_2.k(restrictionsInt)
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
                if (!Evernote.isPublicBuild()) {
                    LOG.info(android.support.v4.media.d_2.f("handleIntent()::action=").append(intent.action)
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
                            headerHeight = if (!TabletUtils.isTablet2()) {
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
                            val useBiz = androidx.activity.result.a_2.f()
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
                if (chatThreadGUID > 0L && getAccount().getFeatures().workChat.isEnabled()) {
                    val orientation = mActivity.getResources().getConfiguration().orientation
                    // The flag is written before the dialog is shown, so it appears at most once.
                    // It is skipped on tablets in landscape.
                    if (!AppPreferences.getBoolean2("BACK_TO_WORK_CHAT_FROM_NOTEBOOK_TOOL_TIP_SHOWN", false)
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

            homeHeaderSelectBar?.setBundle(extras)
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
                notebookRestrictions = com.davemorrissey.labs.subscaleview.c_2.m()
            }
            getNoteListUri()
            updateScreenTitle2(filterTitle)

            // offer to add shortcut
            if (isAttachedToActivity && !mHideHeader && !AccountUtils.features().isEnabled(FeatureGate.FeatureType.NEW_DRAWER, getAccount())) {
                val firstSync = if (mActivity != null) getAccount().info().isFirstSync() else false
                // Candidates are keyed queries that are in list mode, a stack (5) or a tag (1).
                val showPrompt = entityHelper != null && entityHelper!!.getKey() != null && (isListModeActive() ||
                        entityHelper!!.getType() == 5 || entityHelper!!.getType() == 1)
                var complex = false
                // A comma in a tag key means several tags; no shortcut is offered for that
                // selection.
                if (showPrompt && entityHelper!!.getType() == 1 && entityHelper!!.getKey() != null
                        && entityHelper!!.getKey()!!.contains(",")) {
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

                    val shortcuts = getAccount().getShortcutStore().getShortcuts()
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
                lastAccountKey = getAccount().info().getBusinessKey()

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
        homeHeaderSelectBar?.setLinked(isLinked)
    }

    private fun openMainFromTablet() {
        // This acts only on a tablet showing a dual-pane layout with at least one pane.
        if (TabletUtils.isTablet2() && mActivity is TabletMainActivity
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
    private fun refreshOptionsMenu() {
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
            if (!getAccount().info().hasBusiness()) {
                return false
            }
            return (entityHelper != null
                    && (entityHelper!!.getType() == 7
                    || entityHelper!!.getType() == 1 && mIsBusinessTag
                    || entityHelper!!.getType() == 5 && isBusinessStack
                        || entityHelper!!.getType() == 9))
        }

    /**
     * Shows or hides the skittles button; it is only shown for the default list
     * outside of tutorials and when no cards are shown.
     */
    private fun updateFabVisibility(showSkittlesOnLaunch: Boolean, forceShowSkittles: Boolean) {
        // The button shows only outside a business session, for the default list or no query, with
        // tutorials enabled but not running, and with no cards.
        val show = !allowAutoOpen && (entityHelper == null || entityHelper!!.getType() == 0) && !TutorialManager.isTutorialDisabled() && !TutorialManager.isInTutorial() && !(countCardChildViews() > 0)
        skittlesController?.setFabVisibility(showSkittlesOnLaunch and show, forceShowSkittles)
    }

    companion object {
        protected val LOG = Logger2.forClass(NoteListFragment::class.java)

        @JvmStatic
        internal fun moveNoteToSpace(frag: NoteListFragment, gmapParams: HashMap<*, *>) {
            // The sync is requested right after the task starts, without waiting for its result.
            VelviTraMoveNoteAsyncTask(frag, frag.account, gmapParams).executeMultiNoteTask()
            val so = SyncService.SyncOptions()
            SyncService.requestSync(so, "From move note to space.")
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
    }
}
