/*
 * Shows the results of a note search as a list inside SearchActivity, with refine-search bars, a
 * switch to another account, an empty state and a doc-search upsell. createView builds the headers
 * and takes the query, filter and linked notebook from saved state or arguments, then loads the
 * saved sort order. createEntityHelper builds a parent NoteListCursor that groups the regular
 * results and, when the split is on, the deep-search results. createAdapter binds that cursor and
 * switches between the list and the empty view. onResume reloads through refreshFilters, which
 * runs the UpdateFilters or CreateEntityHelper AsyncTask, while sort changes from the menu or
 * RxBus go through setSortMode to sortHandler, which rebuilds the cursor on a background thread
 * under resultsLock. searchActivity must be set in onAttach or createView before any of these
 * paths run.
 */
package com.evernote.ui.search

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.annotation.NonNull
import androidx.appcompat.widget.Toolbar
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.client.SyncService
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.ExpandableAdapter
import com.evernote.ui.NoteListFragment
import com.evernote.ui.SearchActivity
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.LinkedNotebookCursorHelper
import com.evernote.ui.helper.NoteListAdapterSnippet
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.NoteQueryBuilder
import com.evernote.util.AccountUtils
import com.evernote.util.HomeShortcuts
import com.evernote.util.DeepSearchUtil
import com.evernote.util.DesktopUtil
import com.evernote.util.DialogFactory
import com.evernote.util.KeyboardUtils
import com.evernote.util.SearchUtils
import com.evernote.util.TimeUtils
import com.obnevio.R
import com.obnevio.paywall.dialog.AiPayWallHelper
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.search.bean.SearchRxBean
import com.obnevio.task.util.NetworkUtil
import app.config2.ConfigManager
import app.image.ServiceLevel
import paywall.PayWallDiscountHelper
import com.obnevio.rxbus.RxBus as EventBus
import logging2.Logger2
import flags.FeatureFlags
import java.util.ArrayList

/**
 * Registered as a global layout listener on the root view at the end of createView and removed in
 * onDestroyView, so onGlobalLayout can restart both padding helpers after each layout pass.
 */
open class SearchResultsListFragment : NoteListFragment(), ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Other-account views in the fragment body; createView fills them together with the matching
     * views in the list header, so the other account is offered both above the results and in the
     * empty state.
     */
    private lateinit var otherAccountAvatar: AvatarImageView

    private lateinit var businessBadgeView: View

    private lateinit var otherAccountText: TextView

    /**
     * Visible only when the account manager holds more than one account; otherwise the empty state
     * never offers a switch.
     */
    private lateinit var emptySwitchView: View

    /**
     * Empty-state title, text and image; createAdapter fills them only when the bound cursor has
     * no rows.
     */
    private lateinit var emptyListTitle: TextView

    private lateinit var emptyListText: TextView

    private lateinit var emptyListImage: ImageView

    /**
     * Action-mode overlays over both refine bars. They are nullable and touched only through safe
     * calls; resetActionMode hides them and dismissSkittles shows them again.
     */
    private var refineOverlayHeader: View? = null

    private var refineOverlay: View? = null

    /**
     * Refine bar added as the first list header; clicking it leaves selection and reopens the
     * search screen with the query, sort and filter captured in createView.
     */
    protected lateinit var refineSearchHeader: View

    /**
     * Refine bar in the fragment body; it is kept at the same visibility and filter summary as
     * refineSearchHeader.
     */
    protected lateinit var refineSearchContainer: View

    /**
     * Host activity, assigned in onAttach and again in createView. Nearly every load path reads
     * query text, scope or filters from it, so those paths must not run before attachment.
     */
    protected lateinit var searchActivity: SearchActivity

    /**
     * Filter type of the search; defaults to 0.
     */
    protected var filterBy = 0

    /**
     * Padding helpers for the list and the empty container. They are created only at the end of
     * createView, so lifecycle callbacks that touch them depend on the view having been built.
     */
    private lateinit var listEffectsHelper: SearchPaddingHelper

    private lateinit var emptyEffectsHelper: SearchPaddingHelper

    /** The query we last ran a search on  */
    private var searchQuery: String? = null

    /**
     * Linked notebook extension is only necessary if this is running in
     * context to a foreign entity e.g. a foreign notebook.
     */
    protected var linkedNotebookGuid: String? = null

    /**
     * Whether the search is scoped to business notebooks.
     */
    protected var isBusinessNotebook2 = false

    /** Guards building the sorted results on the background thread  */
    protected val resultsLock = Any()

    /** Contains the views shown when there are no results  */
    private var emptyViewContainer: View? = null

    /**
     * Current sort of the results. createView replaces this default with the saved order, and
     * setSortMode persists every change under the same "searchResults" key.
     */
    @NonNull
    protected var sortCriteria = NoteListCursor.SortOrder.BY_TITLE_AZ

    /**
     * Handler passed to each NoteListAdapterSnippet that createAdapter builds.
     */
    protected var uiHandler2 = uiHandler

    /**
     * Main-thread handler for sort rebuilds and delayed UI work; setSortMode sends message 2 here,
     * and onResume posts the keyboard hiding here.
     */
    protected var sortHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Drops messages once the fragment is destroyed or detached, because the work below
            // touches mActivity and the list.
            if (destroyed || !isAttachedToActivity) {
                return
            }
            when (msg.what) {
                // Rebuilds the results with the new sortCriteria, which setSortMode has already
                // stored before sending this message.
                2 -> {
                    LOG21.info("MSG_CHANGE_SORT_CRITERIA::mCurrentSortCriteria=$sortCriteria", null)
                    // Show loading indicator on the search results
                    setProgressWhenFocused(true)
                    // The cursor is built off the main thread because createEntityHelper runs the
                    // queries and groups the rows.
                    Thread(Runnable {
                        // resultsLock allows only one rebuild at a time; a second sort change
                        // waits here and then builds with whatever sortCriteria holds at that
                        // point.
                        synchronized(resultsLock) {
                            // Checked again under the lock, because the fragment may have been
                            // destroyed while this thread waited.
                            if (destroyed) {
                                return@Runnable
                            }
                            val results = createEntityHelper(false, false)
                            // Returns to the main thread to swap adapters; if the fragment went
                            // away meanwhile, the new cursor is closed rather than bound.
                            sortHandler.post {
                                if (destroyed || !isAttachedToActivity || results == null) {
                                    results?.closeCursor()
                                } else {
                                    setProgressWhenFocused(false)
                                    mActivity.closeContextMenu()
                                    // The old cursor is closed before the new one is handed to the
                                    // adapter below.
                                    noteListAdapter?.closeCursor()
                                    setNoteListAdapter(results)
                                    // Because listAdapter already exists at this point,
                                    // createAdapter only swaps its model and then redraws the
                                    // empty state and the upsell.
                                    createAdapter(results, false)
                                }
                            }
                        }
                    }).start()
                    // Logged as soon as the rebuild thread starts, not when it finishes.
                    Tracker.trackEvent("internal_android_view_opts", "SearchResultsListFragment",
                            "changeListSort$sortCriteria", 0L)
                }
            }
        }
    }

    //-------------------------------------------------------------------------------
    // Helper Class(es)
    //-------------------------------------------------------------------------------
    /**
     * Applies the query and scope to the search activity, shows the resulting
     * filter summary and then reloads the search results.
     */
    inner class UpdateFilters : AsyncTask<Any?, Void, Void>() {
        /**
         * Summary built in doInBackground and shown in onPostExecute.
         */
        var searchResult: SearchResult? = null
        /**
         * The arguments are the query string and the business flag, in that order, as
         * refreshFilters passes them.
         */
        override fun doInBackground(vararg bundle: Any?): Void? {
            // Applies the search query and scope
            searchActivity.applyFilters(bundle[0] as String?, bundle[1] as Boolean)
            // Get summary of the applied filters
            searchResult = searchActivity.buildFilterSummary()
            return null
        }

        override fun onPostExecute(avoid: Void?) {
            // Post update of summary and execute load task
            showFilterSummary(refineSearchHeader, searchResult)
            showFilterSummary(refineSearchContainer, searchResult)
            // Loading starts only after the filters are applied; false skips a second summary
            // build, since this task already made one.
            CreateEntityHelper().execute(false)
        }
    }

    /**
     * Reloads the search results, optionally rebuilding the filter summary first.
     */
    inner class CreateEntityHelper : AsyncTask<Boolean, Void, Void>() {
        /**
         * Whether to rebuild the filter summary; it is read from the first argument in
         * doInBackground and checked again in onPostExecute.
         */
        var b = false
        var searchResult: SearchResult? = null
        /**
         * Shows progress before loading; createAdapter turns it off once results are bound.
         */
        override fun onPreExecute() {
            setProgressWhenFocused(true)
        }

        override fun doInBackground(vararg bundle: Boolean?): Void? {
            // The argument must be non-null. refreshFilters passes true when there is no query,
            // and other reloads pass false because a summary already exists.
            b = bundle[0]!!
            if (b) {
                searchResult = searchActivity.buildFilterSummary()
            }

            // Reload the results list
            refreshForAccountChange()
            return null
        }

        override fun onPostExecute(avoid: Void?) {
            // The summary views are touched only here on the main thread, never in doInBackground.
            if (b) {
                showFilterSummary(refineSearchHeader, searchResult)
                showFilterSummary(refineSearchContainer, searchResult)
            }
        }
    }

    //-------------------------------------------------------------------------------
    // Implementation
    //-------------------------------------------------------------------------------
    private fun updateRefineSearchVisibility() {
        // Both refine bars are hidden while the list has no items, so the empty state stands
        // alone.
        val refineSearchVisibility = if (hasListItems()) View.VISIBLE else View.GONE
        refineSearchHeader.visibility = refineSearchVisibility
        refineSearchContainer.visibility = refineSearchVisibility
    }

    /**
     * Presents the doc search upsell as a list header.
     */
    private fun showDocSearchUpsell(b: UpsellListener) {
        // Inflated without a parent and added as a list header, so it scrolls with the results and
        // either button can remove it.
        val upsellView = View.inflate(mActivity, R.layout.doc_search_upsell_layout, null)
        listView!!.addHeaderView(upsellView)

        val upgradeTextView = upsellView.findViewById<TextView>(R.id.upgrade)
        // China accounts get a different wording for the feature text.
        if (com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount()) {
            (upsellView.findViewById(R.id.find_words) as TextView).setText(R.string.doc_search_premium_find_words)
        }

        // A configured discount text replaces the plain upgrade label; a null or empty value falls
        // back to the string resource.
        val text = PayWallDiscountHelper.getDiscountText("paywall_discount_doc_search")
        upgradeTextView.text = if (TextUtils.isEmpty(text)) mActivity.getString(R.string.upgrade) else text

        upgradeTextView.setOnClickListener {
            val scene = PayWallDiscountHelper.getPromotionCode("paywall_discount_doc_search")
            // Falls back to a fixed scene name when no promotion code is set, so the carousel
            // always receives a scene.
            val finalScene = if (TextUtils.isEmpty(scene)) "ctxt_docSearch_searchResults" else scene
            val i = NewTierCarouselActivity.newIntent(account, mActivity, true, ServiceLevel.PREMIUM, finalScene)
            NewTierCarouselActivity.addHighlightedFeatureToIntent(i, "SEARCH")
            startActivity(i)
            // After either choice the upsell header is removed and the refine bar gets its normal
            // background back, undoing what createAdapter set before showing the upsell.
            listView!!.removeHeaderView(upsellView)
            refineSearchHeader.setBackgroundResource(R.drawable.secondary_refine_search_background)
            Tracker.trackEvent(Tracker.getCategory(AccountUtils.accountManager().account.accountType), "accepted_upsell", "ctxt_docSearch_searchResults")
        }

        upsellView.findViewById<View>(R.id.not_now).setOnClickListener {
            listView!!.removeHeaderView(upsellView)
            refineSearchHeader.setBackgroundResource(R.drawable.secondary_refine_search_background)
            Tracker.trackEvent(Tracker.getCategory(AccountUtils.accountManager().account.accountType), "dismissed_upsell", "ctxt_docSearch_searchResults")
        }

        // Counted each time the upsell is added; createAdapter limits that to once per 24 hours
        // and to after the global cooldown.
        Tracker.trackEvent(Tracker.getCategory(AccountUtils.accountManager().account.accountType), "saw_upsell", "ctxt_docSearch_searchResults")
    }

    /**
     * Leaving action mode hides the overlays over the refine bars and clears any checked rows.
     */
    override fun resetActionMode() {
        super.resetActionMode()
        refineOverlayHeader?.setVisibility(View.GONE)
        refineOverlay?.setVisibility(View.GONE)
        listView!!.clearChoices()
    }

    /**
     * Casts the host; an activity of any other type throws ClassCastException.
     */
    protected fun attachSearchActivity(activity: Activity) {
        searchActivity = activity as SearchActivity
    }

    protected fun getCurrentSearchQuery(): String? {
        // Reads the query text currently in the activity's search bar, with both flags set to
        // true.
        return searchActivity.getQueryText(true, true)
    }

    protected val searchTerms: String?
        get() = searchActivity.terms

    protected fun hasListItems(): Boolean {
        // False both while no adapter is set and while the adapter is empty.
        return listAdapter != null && !listAdapter!!.isEmpty()
    }

    override fun getDialogId(): Int {
        // Dialog id reported to the base class; the shortcut dialog uses its own id, 451, in
        // onCreateDialog.
        return 450
    }

    fun refreshIfQueryUnchanged(query: String?) {
        val cachedQuery = searchQuery
        // Both sides go through the same normalizeSearchText call, so the reload happens only when
        // their normalized forms are equal; a different query triggers nothing here.
        if (TextUtils.equals(SearchUtils.normalizeSearchText(query, true, true),
                        SearchUtils.normalizeSearchText(cachedQuery, true, true))) {
            CreateEntityHelper().execute(false)
        }
    }

    override fun isQueryValid(s: String): Boolean {
        // Always false for this fragment.
        return false
    }

    protected fun showFilterSummary(searchBar: View?, searchResult: SearchResult?) {
        // Does nothing when the bar or the summary is null, or when the bar has no filter_summary
        // layout; otherwise it replaces any earlier summary view instead of stacking another.
        if (searchBar != null && searchResult != null) {
            val fragmentTitle = searchBar.findViewById<LinearLayout>(R.id.filter_summary)
            if (fragmentTitle != null) {
                fragmentTitle.removeAllViews()
                fragmentTitle.addView(searchResult.createView(mActivity))
                fragmentTitle.visibility = View.VISIBLE
            }
        }
    }

    protected fun applySearchToActivity() {
        // Hides the results in the activity before the query and business scope are applied to it.
        searchActivity.setResultsVisible(false)
        searchActivity.applyFilters(searchQuery, isBusinessNotebook2)
    }

    /**
     * Kicks off a complete refresh of the search results list. If a search
     * query is present the filters are applied again first; otherwise the
     * filter summary is rebuilt along with the results.
     */
    protected fun refreshFilters() {
        // A non-empty query first reapplies the filters, and that task then loads; without a query
        // the loader builds the summary itself. For example, query "tax" runs UpdateFilters and
        // then CreateEntityHelper(false), while a null query runs CreateEntityHelper(true).
        if (!TextUtils.isEmpty(searchQuery)) {
            UpdateFilters().execute(searchQuery, isBusinessNotebook2)
        } else {
            CreateEntityHelper().execute(true)
        }
    }

    /**
     * Builds the view tree and the headers, resolves the query, filter and linked notebook, then
     * the sort order; the click listeners capture argsForRefine only after those values are final.
     */
    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?, isTablet: Boolean): View {
        // Reset before the headers below are added.
        headerCount = 0
        contentContainer2 = inflater.inflate(R.layout.search_results_list_fragment, container, false) as ViewGroup
        listView = contentContainer2.findViewById(R.id.note_list_listview)
        searchActivity = mActivity as SearchActivity
        // Gives the activity a reference back to this fragment.
        searchActivity.listFragment = this
        setupToolbar(contentContainer2.findViewById<Toolbar>(R.id.toolbar))
        refineSearchContainer = contentContainer2.findViewById(R.id.refine_search_container)
        refineOverlay = contentContainer2.findViewById(R.id.refine_search_action_mode_overlay)
        emptyViewContainer = contentContainer2.findViewById(R.id.empty_view_container)
        emptyListImage = contentContainer2.findViewById(R.id.empty_list_image_view)
        emptyListTitle = contentContainer2.findViewById(R.id.empty_list_title)
        emptyListText = contentContainer2.findViewById(R.id.empty_list_text)
        emptySwitchView = contentContainer2.findViewById(R.id.empty_switch_to_other_view)
        otherAccountAvatar = contentContainer2.findViewById(R.id.avatar)
        otherAccountText = contentContainer2.findViewById(R.id.search_other_account_text)
        businessBadgeView = contentContainer2.findViewById(R.id.business_badge_background)

        emptySwitchView.visibility = if (AccountUtils.accountManager().hasMultipleAccounts()) View.VISIBLE else View.GONE


        // Long presses on list rows open the context menu.
        registerForContextMenu(listView!!)

        val newSortHelper = sortHelper
        // Replaces the inherited sort helper with a copy that keeps its sort and passes false for
        // both flags.
        sortHelper = sortHelper!!.copy(newSortHelper!!.sort, false, false)

        //create header view
        try {
            val mInflater = mActivity.layoutInflater
            val headerView = mInflater.inflate(R.layout.refine_search, null)
            refineSearchHeader = headerView.findViewById(R.id.refine_search_container)
            refineOverlayHeader = headerView.findViewById(R.id.refine_search_action_mode_overlay)
            val title = headerView.findViewById<TextView>(R.id.refine_search)

            // The refine header is added before any other header, so it sits at the top of the
            // list.
            listView!!.addHeaderView(headerView)

            val accountManager = AccountUtils.accountManager()
            if (accountManager.hasMultipleAccounts()) {
                val otherAccountView = LayoutInflater.from(mActivity).inflate(
                        R.layout.search_list_fragment_list_header, null)
                // The first account that is not the current one; when none exists, no
                // other-account header is added.
                val otherAccount = accountManager.getAccounts(false).find { it != account }
                otherAccount?.also { account ->
                    val textView = otherAccountView.findViewById<TextView>(R.id.search_other_account_text)
                    val avatarView = otherAccountView.findViewById<AvatarImageView>(R.id.avatar)
                    val badgeView = otherAccountView.findViewById<View>(R.id.business_badge_background)

                    // Expired accounts show the badge instead of an avatar, in both the header
                    // views and the body views.
                    if (account.isExpired) {
                        badgeView.visibility = View.VISIBLE
                        businessBadgeView.visibility = View.VISIBLE
                        avatarView.visibility = View.GONE
                        otherAccountAvatar.visibility = View.GONE
                    } else {
                        badgeView.visibility = View.GONE
                        businessBadgeView.visibility = View.GONE
                        avatarView.visibility = View.VISIBLE
                        otherAccountAvatar.visibility = View.VISIBLE
                        avatarView.loadAvatar(account.accountInfo.photoUrl)
                        otherAccountAvatar.loadAvatar(account.accountInfo.photoUrl)
                    }

                    // Relaunches the current search intent for the other account, rebuilding the
                    // search extras with that account's expired flag and attaching the account.
                    val otherClickListener = View.OnClickListener {
                        val launchIntent = Intent(mActivity.intent)
                        launchIntent.action = "com.obnevio.action.VIEW_SEARCH_RESULT"

                        launchIntent.putExtras(
                                searchActivity.buildSearchExtras(0, null, account.isExpired, false))

                        AccountUtils.accountManager().putAccountExtra(launchIntent, account)
                        startActivity(launchIntent)
                    }
                    // The header text and the body text get the same label and the same listener.
                    listOf(textView, otherAccountText).forEach { tv ->
                        tv.text = DisplayUtils.getFormattedString(mActivity, R.string.search_other_account_notes,
                                account.accountInfo.displayName)
                        tv.setOnClickListener(otherClickListener)
                    }
                    listView!!.addHeaderView(otherAccountView)
                }
            }

            // Stash the business scope
            isBusinessNotebook2 = searchActivity.isBusiness()

            // Load from current arguments & populate items
            if (savedInstanceState != null && !savedInstanceState.isEmpty) {
                // Use saved state if available.
                searchQuery = savedInstanceState.getString("searchQuery")
                filterBy = savedInstanceState.getInt("filterBy")
                linkedNotebookGuid = savedInstanceState.getString("linkedNB")
            } else {
                // Use passed args
                val args = arguments
                // Arguments are read only when there is no saved state. The query key is removed
                // afterwards, so later reads of these arguments find no query and fall back to the
                // search bar.
                if (args != null) {
                    searchQuery = args.getString("KEY")
                    // Pushes the argument query into the activity before the rest of the arguments
                    // is read.
                    applySearchToActivity()
                    filterBy = args.getInt("FILTER_BY")
                    linkedNotebookGuid = args.getString("LINKED_NB")
                    args.remove("KEY")
                }
            }

            //need linkedNB when building up note list cursor and expandable adapter etc
            if (!TextUtils.isEmpty(linkedNotebookGuid)) {
                // A linked notebook guid marks the fragment as linked, which selects
                // LinkedNotebookCursorHelper and rules out size sorting below.
                isLinked = true
            }

            //get searchQuery from search bar
            if (searchQuery == null) {
                // With no stored query, the search bar text is used. Filter codes 0, 7, 9 and 3
                // are then remapped by whether text exists and by business scope; any other code
                // stays as it is.
                searchQuery = getCurrentSearchQuery()
                if (filterBy == 0 || filterBy == 7 || filterBy == 9 || filterBy == 3) {
                    if (!TextUtils.isEmpty(searchQuery)) {
                        // For example, business scope with text gives 9 and without text 7;
                        // personal scope gives 3 or 0.
                        filterBy = if (isBusinessNotebook2) 9 else 3
                    } else {
                        filterBy = if (isBusinessNotebook2) 7 else 0
                    }
                }
            }
            updateRefineSearchVisibility()
        } catch (ex: Exception) {
            // Errors in header setup or state loading are logged, and setup continues with the
            // sort order below.
            LOG21.error(ex.localizedMessage, null)
        }

        //get sort critera from saved state
        sortCriteria = NoteListCursor.SortOrder.load("searchResults",
                NoteListCursor.SortOrder.BY_RELEVANCE)

        //remove the BY_RELEVANCE if network is not accessible
        if (!NetworkUtil.isNetworkConnected()
                && sortCriteria === NoteListCursor.SortOrder.BY_RELEVANCE) {
            // Offline, a saved relevance order becomes BY_DATE_UPDATED_91 for this view only; the
            // saved value itself is not changed.
            sortCriteria = NoteListCursor.SortOrder.BY_DATE_UPDATED_91
        }
        // Size order is not kept for linked results, and the same fallback applies.
        if (isLinked && sortCriteria === NoteListCursor.SortOrder.BY_NOTE_SIZE) {
            LOG21.warn("loadCurrentSortCriteria - isLinked/isBusinessNB is true and sorting by size; " + "defaulting to sorting by recently updated", null)
            sortCriteria = NoteListCursor.SortOrder.BY_DATE_UPDATED_91
        }

        // Built once here, so the refine screen receives the query, sort and filter as they stood
        // at view creation, not later sort changes.
        val argsForRefine = Bundle()
        argsForRefine.putString("SEARCH_QUERY", searchQuery)
        argsForRefine.putInt("SORT_CRITERIA", sortCriteria.ordinal)
        argsForRefine.putInt("FILTER_BY", filterBy)

        refineSearchHeader.setOnClickListener {
            // Clears any selection before reopening the search, unlike the body bar's listener.
            exitSelection()
            searchActivity.openSearch(argsForRefine, false, "SearchResultsListFragment")
        }

        refineSearchContainer.setOnClickListener { searchActivity.openSearch(argsForRefine, false, "SearchResultsListFragment") }

        // Click sounds are turned off for both overlays.
        refineOverlayHeader?.setSoundEffectsEnabled(false)
        refineOverlay?.setSoundEffectsEnabled(false)

        // From here on, business scope also counts as linked, both for sort options and for the
        // cursor type in createEntityHelper.
        isLinked = isLinked or isBusinessNotebook2
        listEffectsHelper = SearchPaddingHelper(mActivity, listView)
        emptyEffectsHelper = SearchPaddingHelper(mActivity, emptyViewContainer)
        // Removed again in onDestroyView.
        contentContainer2.viewTreeObserver.addOnGlobalLayoutListener(this)

        return contentContainer2
    }

    /**
     * Opens the note at an adapter position for a result, passing the search terms, scope, sort
     * and scroll position along with it.
     */
    override fun onItemViewChanged(position: Int, view: View?) {
        var searchString = searchTerms
        // Terms get a trailing * unless they already end in one, so "tax" becomes "tax*"; empty
        // terms stay empty.
        if (!TextUtils.isEmpty(searchString) && !searchString!!.endsWith("*")) {
            searchString += "*"
        }
        val notificationIntent = Intent()
        // In the adapter rows, column 0 holds the note guid and column 1 its name.
        val noteGuid = noteListAdapter!!.getString(position, 0)
        notificationIntent.putExtra("GUID", noteGuid)
        notificationIntent.putExtra("NAME", noteListAdapter!!.getString(position, 1))
        notificationIntent.putExtra("EXTRA_KEY", searchString)
        notificationIntent.putExtra("POSITION", position)
        val notebookGuid = noteListAdapter!!.getGuid(position)
        if (notebookGuid != null) {
            var isLinkedNote = false
            // If the linked lookup throws, the guid is sent as a regular notebook guid.
            try {
                isLinkedNote = account.uiHelper.isLinkedGuid(noteGuid)
            } catch (e: Exception) {
                // treated as a non-linked note
            }
            notificationIntent.putExtra(if (isLinkedNote) "LINKED_NOTEBOOK_GUID" else "NOTEBOOK_GUID", notebookGuid)
        }
        notificationIntent.putExtra("KEY", searchQuery)
        // The filter code depends only on business scope (9 or 3), not on the current filterBy.
        if (isBusinessNotebook2) {
            notificationIntent.putExtra("FILTER_BY", 9)
        } else {
            notificationIntent.putExtra("FILTER_BY", 3)
        }
        notificationIntent.putExtra("SHOW_LEFT_FRAGMENT", true)
        notificationIntent.putExtra("IS_BUSINESS_NB", isBusinessNotebook2)
        notificationIntent.putExtra("SORT_CRITERIA", sortCriteria.ordinal)
        notificationIntent.putExtra("ACTION_CAUSE", 8)
        if (!TextUtils.isEmpty(linkedNotebookGuid)) {
            notificationIntent.putExtra("LINKED_NB", linkedNotebookGuid)
        }
        // Adds the first visible row and its top offset; createAdapter reads the same keys from
        // the arguments to restore the position.
        addScrollPosition(notificationIntent)
        notificationIntent.setClass(mActivity.applicationContext, FeatureFlags.NoteActivityProvider.getActivityClass())
        // Started for a result with request code 2101.
        startIntentForResult(notificationIntent, 2101)

        // Tracked as a search click when terms were present, and as a plain note click otherwise.
        if (!TextUtils.isEmpty(searchString)) {
            Tracker.trackEvent("internal_android_click", (mActivity as EvernoteFragmentActivity).javaClass.simpleName, "note_search", 0L)
        } else {
            Tracker.trackEvent("internal_android_click", (mActivity as EvernoteFragmentActivity).javaClass.simpleName, "note", 0L)
        }
    }

    override fun getListView(): View {
        return listView!!
    }

    override fun dismissSkittles() {
        super.dismissSkittles()
        refineOverlayHeader?.setVisibility(View.VISIBLE)
        refineOverlay?.setVisibility(View.VISIBLE)
    }

    override fun addScrollPosition(intent: Intent): Intent {
        // With no list view, both values are 0. Otherwise the offset is the top of the first
        // child, which can be negative when that row is partly scrolled off.
        if (listView == null) {
            intent.putExtra("SCROLL_POSITION", 0)
            intent.putExtra("SCROLL_OFFSET_TOP", 0)
            return intent
        }
        val firstVisiblePosition = listView!!.firstVisiblePosition
        val childAt = listView!!.getChildAt(0)
        val topOfFirstRow = childAt?.top ?: 0
        intent.putExtra("SCROLL_POSITION", firstVisiblePosition)
        intent.putExtra("SCROLL_OFFSET_TOP", topOfFirstRow)
        return intent
    }

    //-------------------------------------------------------------------------------
    // LIFE CYCLE
    //-------------------------------------------------------------------------------
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Casts the activity right after attach, so searchActivity is available before createView
        // runs.
        attachSearchActivity(activity)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Both helpers exist only after createView has run.
        listEffectsHelper.onResume()
        emptyEffectsHelper.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers for RxBus events such as the sort changes handled in rx; onDestroy
        // unregisters.
        EventBus.getDefault().register(this)
    }

    override fun onCreateDialog(id: Int): Dialog? {
        // Builds only the shortcut dialog (451); any other id goes to the base class.
        if (id != 451) {
            return super.onCreateDialog(id)
        }
        try {
            val dialogBuilder = DialogFactory.createPaddedDialogBuilder(mActivity)
            val layout = mActivity.layoutInflater.inflate(R.layout.note_list_shortcut_dialog, null)
            dialogBuilder.setView(layout)
            dialogBuilder.setTitle(R.string.shortcut_title)
            val mShortcutText = layout.findViewById<EditText>(R.id.shortcut_title)
            // The title field starts with the current search terms.
            mShortcutText.setText(searchTerms)
            dialogBuilder.setPositiveButton(R.string.save) { dialog, _ ->
                val context = Evernote.getAppContext()
                var title = mShortcutText.text.toString()
                // An empty title falls back to a default shortcut title.
                if (TextUtils.isEmpty(title)) {
                    title = context.getString(R.string.shortcut_search_title_default)
                }
                // Open the search result from the home screen shortcut
                val homeScreenIntent = Intent(context, SearchActivity::class.java)
                homeScreenIntent.action = "com.obnevio.action.VIEW_SEARCH_RESULT"
                // NEW_TASK is needed because the shortcut starts from the home screen; CLEAR_TOP
                // drops any activities above an existing SearchActivity.
                homeScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                homeScreenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // The shortcut stores the live search-bar query rather than searchQuery, together
                // with the filter code and the account.
                homeScreenIntent.putExtra("KEY", getCurrentSearchQuery())
                homeScreenIntent.putExtra("NAME", title)
                homeScreenIntent.putExtra("FILTER_BY", filterBy)

                AccountUtils.accountManager().putAccountExtra(homeScreenIntent, account)

                val linkedNb = linkedNotebookGuid
                // The linked notebook guid is added only when it is set.
                if (linkedNb != null) {
                    homeScreenIntent.putExtra("LINKED_NB", linkedNb)
                }

                HomeShortcuts.createShortcut(account, title, homeScreenIntent,
                        R.drawable.ic_launcher_shortcut, null, true)
                dialog.dismiss()
            }
            dialogBuilder.setNegativeButton(R.string.cancel) { dialog, whichButton -> dialog.dismiss() }
            return dialogBuilder.create()
        } catch (e: Exception) {
            // Any failure yields no dialog and is logged.
            LOG21.error("Exception while creating the shortcut dialog", e)
            return null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Detaches the layout listener added in createView, checking the container and its
        // observer first.
        if (contentContainer2 != null && contentContainer2.viewTreeObserver != null) {
            contentContainer2.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }

    /**
     * Runs on every layout pass, so both helpers restart each time the tree is laid out.
     */
    override fun onGlobalLayout() {
        listEffectsHelper.onStart()
        emptyEffectsHelper.onStart()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.create_android_shortcut -> {
                Tracker.trackEvent("internal_android_option", "SearchResultsListFragment", "createShortcut", 0L)
                // Shows the shortcut dialog built in onCreateDialog.
                betterShowDialog(451)
                return true
            }
            R.id.settings -> {
                startActivity(Intent(mActivity, EvernotePreferenceActivity::class.java))
                return true
            }
            R.id.sort_options -> {
                Tracker.trackEvent("internal_android_option", "SearchResultsListFragment", "sort", 0L)
                // Opens the sort picker with the current order and the linked flag.
                startSortOptionSelect(sortCriteria, isLinked, false, true)
                return true
            }
            R.id.sync -> {
                // A manual, user-started sync, with the class name recorded as the reason.
                SyncService.startSync(mActivity,
                        SyncService.SyncOptions(false, SyncService.SyncOptionSource.MANUAL),
                        "manual sync via menu," + javaClass.name)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Each resume reloads the results through refreshFilters and hides the keyboard 200 ms later
     * via sortHandler.
     */
    override fun onResume() {
        super.onResume()
        listEffectsHelper.onConfigurationChanged()
        emptyEffectsHelper.onConfigurationChanged()
        Tracker.trackEvent("internal_android_show", "SearchResultsListFragment", "/results", 0L)
        Tracker.trackPageView("/searchResults")
        mActivity.refreshToolbar()
        refreshFilters()
        sortHandler.postDelayed(
                Runnable { KeyboardUtils.hideKeyboard(mActivity) }, 200L)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Preserve search attributes
        outState.putString("searchQuery", searchQuery)
        // Saved under the keys that createView reads back when the bundle is non-empty.
        outState.putInt("filterBy", filterBy)
        outState.putString("linkedNB", linkedNotebookGuid)
    }

    @RxBusSubscribe
    @Keep
    fun rx(rx: SearchRxBean?) {
        if (null != rx) {
            val code = rx.code
            if (code != null) {
                // Only code 1 is handled, and its data holds a sort index: 0 updated, 1 created, 2
                // title, 3 notebook, 4 size, 5 relevance. Any other index is ignored.
                if (code.toInt() == 1) {
                    val sortType = rx.data as Int
                    when (sortType) {
                        0 -> setSortMode(NoteListCursor.SortOrder.BY_DATE_UPDATED_91)
                        1 -> setSortMode(NoteListCursor.SortOrder.BY_DATE_CREATED_91)
                        2 -> setSortMode(NoteListCursor.SortOrder.BY_TITLE_AZ)
                        3 -> setSortMode(NoteListCursor.SortOrder.BY_NOTEBOOK_AZ)
                        4 -> setSortMode(NoteListCursor.SortOrder.BY_NOTE_SIZE)
                        5 -> setSortMode(NoteListCursor.SortOrder.BY_RELEVANCE)
                    }
                }
            }
        }
    }

    override fun setSortMode(@NonNull sortOrder: NoteListCursor.SortOrder) {
        // Does nothing when the order is unchanged. Otherwise it logs, informs the base class,
        // queues the rebuild and persists the order for the next createView.
        if (sortCriteria != sortOrder) {
            Tracker.trackEvent("note_list",
                    "note_list_sort", sortOrder.getAnalyaticsLabel(), 0L)
            sortCriteria = sortOrder
            changeSortCriteria(sortCriteria)
            sortHandler.sendEmptyMessage(2)
            NoteListCursor.SortOrder.save("searchResults", sortCriteria)
        }
    }

    /**
     * Binds results to the list and updates the empty state and the upsell. The first call builds
     * the adapter, and later calls only swap its model.
     */
    override fun createAdapter(results: NoteListCursor?, restoreFromBundle: Boolean) {
        // Create and associate the elements the list adapter will use
        if (listAdapter == null) {
            // A null cursor while no adapter exists leaves the list and the progress indicator as
            // they are.
            if (results == null) {
                LOG21.info("createAdapter()::cursor == null", null)
                return
            }
            val adapter = NoteListAdapterSnippet(mActivity, account, this, avatarCache, uiHandler2,
                    results, isLinked, childFragmentManager, searchQuery)
            adapter.setCallbacks(mainActivityCallback)
            // The snippet adapter is wrapped in ExpandableAdapter over the same cursor, which
            // supplies the group lookups used in onAdapterItemClick.
            listAdapter = ExpandableAdapter(results, adapter)
            // A scroll position in the arguments (-1 meaning none) is restored on the first bind
            // only.
            if (arguments != null && arguments!!.getInt("SCROLL_POSITION", -1) != -1) {
                val thescroll = arguments!!.getInt("SCROLL_POSITION", 0)
                val offset = arguments!!.getInt("SCROLL_OFFSET_TOP", 0)
                listView!!.setSelectionFromTop(thescroll, offset)
            }
            listView!!.adapter = listAdapter
        } else {
            if (listView!!.adapter == null) {
                listView!!.adapter = listAdapter
            }
            // Stash reference to current cursor and update the list adapter with new data
            listAdapter!!.setModel(results)
        }
        // The result count is reported with the filter and the sort on every bind.
        com.evernote.client.analytics.AnalyticsTracker.trackResultCount(filterBy, sortCriteria, results!!.count)
        // Update the display (if empty result, set empty text to prompt missing data)
        if (listAdapter!!.isEmpty()) {
            val scopedGuids = searchActivity.pendingGuids
            // Offline, with pending scoped guids and offline search enabled, only the title
            // switches to the offline message and the image is left as it was.
            if (scopedGuids != null && !scopedGuids.isEmpty() && SearchUtils.isOfflineSearchEnabled() && DisplayUtils.isNetworkUnreachable(mActivity)) {
                emptyListTitle.setText(R.string.help_no_offline_todo_notes_search_title)
            } else {
                emptyListImage.setImageResource(R.drawable.ic_search_empty)
                emptyListImage.visibility = View.VISIBLE

                emptyListTitle.setText(R.string.help_no_notes_search_title)
            }
            emptyListText.text = mActivity.getString(R.string.help_no_notes_search_text)
            // The list and the empty container are toggled so that only one of them is visible.
            listView!!.visibility = View.GONE
            emptyViewContainer!!.visibility = View.VISIBLE
        } else {
            emptyViewContainer!!.visibility = View.GONE
            listView!!.visibility = View.VISIBLE

            val result_promo_prefs = AppPrefs.DOC_SEARCH_RESULT_FREQUENCY
            val shouldShowRefineSearch = AiPayWallHelper.shouldShowDeepSearchPayWall()
            // The upsell appears at most once per 24 hours, only after the global cooldown, and
            // never while the deep search paywall applies. Both timestamps are stamped before it
            // is shown, so once shown it cannot return for 24 hours.
            if (!shouldShowRefineSearch && DesktopUtil.hasGlobalCoolDownElapsed()
                    && TimeUtils.isOlderThan(result_promo_prefs.value, TimeUtils.hoursToMillis(24).toLong())) {
                result_promo_prefs.markNow()

                AppPrefs.docSearchGlobalCoolDownTime.markNow()

                // The refine header gets a rounded-top background to sit with the upsell; either
                // upsell button restores the normal one.
                refineSearchHeader.setBackgroundResource(R.drawable.secondary_background_rounded_top)
                showDocSearchUpsell(object : UpsellListener {})
            }

        }
        // Refine visibility, list listeners and progress are updated on every bind, empty or not.
        updateRefineSearchVisibility()
        setupListListeners()
        setProgressWhenFocused(false)
    }

    override fun getNoteListHelper(skipCache: Boolean): NoteListCursor? {
        // Builds the cursor on the calling thread, then clears the activity's loading flag on the
        // main thread.
        val cursor = createEntityHelper(false, false)
        sortHandler.post { searchActivity.isResultsLoading = false }
        return cursor
    }


    override fun getFragmentName(): String {
        return "SearchResultsListFragment"
    }

    override fun getOptionsMenuResId(): Int {
        return R.menu.search_results_list
    }

    /**
     * Ignores taps on rows of an ascending group for accounts below premium, and for China
     * accounts unless the deep search paywall applies. Other taps toggle selection in action mode
     * or open the note.
     */
    override fun onAdapterItemClick(view: View?, position: Int, id: Long) {
        LOG21.debug("onAdapterItemClick()::position=${position}id=${id}", null)
        // Converts the list position to the adapter's child id, then finds that child's group.
        val positionInAdapter = listAdapter!!.getChildIdAt(position)
        val groupIdx = listAdapter!!.getGroupIndex(positionInAdapter)
        val groupInfo = listAdapter!!.getGroupInfo(groupIdx)
        if (com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount()) {
            if (!AiPayWallHelper.shouldShowDeepSearchPayWall() && groupInfo != null && groupInfo.ascending) return
        } else {
            if (AccountUtils.accountManager().activeAccountOrDefault.accountInfo.serviceLevel.value < ServiceLevel.PREMIUM.value) {
                if (groupInfo != null && groupInfo.ascending) return
            }
        }

        if (isActionModeActive()) {
            // In action mode a tap toggles selection, and the log line records whether the
            // position is now selected.
            handleNoteClick(positionInAdapter, view, false)
            LOG21.error("onListViewAdapterItemClick - positionInAdapter = " + positionInAdapter + "; contains = " + selectedNotes.containsKey(positionInAdapter), null)
        } else {
            onItemViewChanged(positionInAdapter, view)
        }
    }

    /**
     * Builds the search results cursor, sorted by the current sort criteria.
     * Deep search results, where shown, form a second group.
     *
     * @return sorted [NoteListCursor]
     */
    override fun createEntityHelper(skipCache: Boolean, cacheOnly: Boolean): NoteListCursor {
        // Two builders share the same scope; the second serves the deep search rows when the split
        // is enabled.
        val searchResultsBuilder = NoteQueryBuilder(account)
        val deepSearchResultsBuilder = NoteQueryBuilder(account)
        // Search scope 2 drops the linked notebook guid, so the query is not limited to that
        // notebook.
        val linkedNotebookGuid1 = if (searchActivity.searchScope == 2) null else linkedNotebookGuid
        searchResultsBuilder.setScopeDetails(filterBy, searchQuery, linkedNotebookGuid1, true, isLinked)
        deepSearchResultsBuilder.setScopeDetails(filterBy, searchQuery, linkedNotebookGuid1, true, isLinked)
        // With the split on, each builder keeps only rows whose is_deep_search_result is 0 or 1
        // respectively, so a row falls into exactly one cursor.
        if (!DeepSearchUtil.isSplitDisabled()) {
            searchResultsBuilder.addSelection("search_results.is_deep_search_result=0 ")
            deepSearchResultsBuilder.addSelection("search_results.is_deep_search_result=1 ")
        }

        // Notebook and size orders pass false for defaultSorting, and every other order passes
        // true.
        val defaultSorting = when (sortCriteria) {
            NoteListCursor.SortOrder.BY_NOTEBOOK_AZ, NoteListCursor.SortOrder.BY_NOTE_SIZE -> false
            else -> true
        }

        val searchHelper: NoteListCursor
        val deepSearchHelper: NoteListCursor
        if (isLinked) {
            searchHelper = LinkedNotebookCursorHelper(account, 0, sortCriteria, searchResultsBuilder, defaultSorting)
            deepSearchHelper = LinkedNotebookCursorHelper(account, 1, sortCriteria, deepSearchResultsBuilder, defaultSorting)
        } else {
            searchHelper = NoteListCursor(account, 0, sortCriteria, searchResultsBuilder, defaultSorting)
            deepSearchHelper = NoteListCursor(account, 1, sortCriteria, deepSearchResultsBuilder, defaultSorting)
        }
        // Reverse order is set on the main results unless filterBy is 2; the deep search cursor is
        // left as built.
        searchHelper.setReverseOrder(filterBy != 2)

        val list = ArrayList<NoteListCursor?>()
        list.add(searchHelper)
        if (!DeepSearchUtil.isSplitDisabled()) {
            // Deep search rows join as a second, grouped child only when the split is on and the
            // config flag (default true) allows it; otherwise the parent holds just the main
            // results.
            val showDeepSearchPayWall = ConfigManager.getInstance().getValue("show_deep_search_result_paywall", true) as Boolean
            if (showDeepSearchPayWall) {
                deepSearchHelper.setGroupingEnabled(true)
                list.add(deepSearchHelper)
            }
        }
        val parentCursor: NoteListCursor
        // The parent uses the same cursor class as its children, with -1 as its last argument.
        parentCursor = if (isLinked) {
            LinkedNotebookCursorHelper(account, list, -1)
        } else {
            NoteListCursor(account, list, -1)
        }

        // Refresh and grouping run here, so callers receive a cursor that is ready to bind.
        parentCursor.refreshAndGroup()
        return parentCursor
    }

    override fun lookupQuery(s: String): Boolean? {
        // Returns null for every query.
        return null
    }

    override fun onQuerySubmitted(s: String?) {
    }

    companion object {

        /**
         * Tagged logger shared by all instances.
         */
        protected val LOG21 = Logger2.forTag("SearchResultsListFragment")
    }

    private interface UpsellListener {

    }
}
