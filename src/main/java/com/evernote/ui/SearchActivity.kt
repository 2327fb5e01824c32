package com.evernote.ui

import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.evernote.client.tracker.Tracker
import com.evernote.ui.search.RefineSearchFragment
import com.evernote.ui.search.SearchHost
import com.evernote.ui.search.SearchListFragment
import com.evernote.ui.search.SearchResult
import com.evernote.ui.search.SearchResultsListFragment
import com.evernote.ui.search.SearchSession
import com.evernote.util.KeyboardUtils
import com.evernote.util.SearchUtils
import com.evernote.util.TabletUtils
import com.obnevio.R

/**
 * The search screen. It starts on the search list (history, then suggestions while typing in the toolbar's search
 * box), shows the results list for a query (action com.obnevio.action.VIEW_SEARCH_RESULT opens it on the results
 * with the extras KEY, FILTER_BY, LINKED_NB, IS_BUSINESS_NB), and the refine screen whose filters it keeps.
 *
 * Extras: SEARCH_CONTEXT (-1 none, 1 a notebook, 2 a tag) with SEARCH_CONTEXT_QUERY (its name), NB_GUID or LINKED_NB
 * (the notebook), IS_BUSINESS_NB.
 */
open class SearchActivity : EvernoteFragmentActivity(), SearchHost {

    /** A notebook chosen as filter or scope. */
    class NotebookParam(val guid: String?, val name: String?, val isLinked: Boolean, val isBusiness: Boolean)

    /** A date filter: the field picked in the spinner ("created", "updated") and its range value ("day-7"). */
    class DateParam(val spinner: String, val value: String, val description: String)

    /** A place filter: the centre and the radius text, whose first number is the radius in miles ("10 miles"). */
    class LocationParam(val longitude: Double, val latitude: Double, val radius: String)

    /** The search list shown under the search box; it sets itself here. */
    @JvmField
    var searchFragment: SearchListFragment? = null

    /** The results list; it sets itself here. */
    var listFragment: SearchResultsListFragment? = null

    /** 1: scoped to a notebook, 2: to a tag, else no scope (SEARCH_CONTEXT). */
    var searchScope = -1
        private set

    /** The name of the notebook or tag of the scope (SEARCH_CONTEXT_QUERY). */
    var scopeValue: String? = null
        private set

    /** The notebook the search was opened in, if any. */
    var notebookScope: NotebookParam? = null
        private set

    private var linkedNotebookGuid: String? = null

    @Volatile
    private var businessSearch = false

    // The refine filters (SearchHost); a notebook or tag scope is their starting value.
    @JvmField
    var notebookParam: NotebookParam? = null
    private var tags: ArrayList<String>? = null
    private var attachments: ArrayList<String>? = null
    private var todo: ArrayList<String>? = null
    private var locationParam: LocationParam? = null
    private var dateParams: ArrayList<DateParam>? = null

    /** The query last applied by the results list. */
    @Volatile
    private var appliedQuery: String? = null

    /** Whether the refine screen was opened from the search list (Apply then runs the search). */
    private var refineFromSearchList = false

    @Volatile
    private var currentText = ""

    private var searchBox: EditText? = null

    /** While true the toolbar progress bar shows; the results list clears it once its results are built. */
    var isResultsLoading = false
        set(value) {
            field = value
            progressBar?.visibility = if (value) View.VISIBLE else View.GONE
        }

    /** In the landscape tablet layout only the refine screen shows the Up button. */
    val isLandLibDashboard: Boolean
        get() = TabletUtils.isTablet() &&
                resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /** The fragment shown now. */
    val fragment: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.fragment_container)

    /** The to-do filter values; with no results offline, the list says that to-do notes are not searchable offline. */
    val pendingGuids: List<String>?
        get() = todo

    /** The words typed in the search box, or null. */
    val terms: String?
        get() = currentText.trim().ifEmpty { null }

    /** The text in the search box; setting it replaces the box's text. */
    var searchText: String
        get() = currentText
        set(value) {
            currentText = value
            searchBox?.let { if (it.text.toString() != value) it.setText(value) }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        readScope()
        super.onCreate(savedInstanceState)
        searchBox = buildSearchBox()
        supportFragmentManager.addOnBackStackChangedListener {
            (fragment as? EvernoteFragment)?.let { mMainFragment = it }
            refreshToolbar()
        }
    }

    private fun readScope() {
        val intent = intent ?: return
        searchScope = intent.getIntExtra("SEARCH_CONTEXT", -1)
        scopeValue = intent.getStringExtra("SEARCH_CONTEXT_QUERY")
        linkedNotebookGuid = intent.getStringExtra("LINKED_NB")
        businessSearch = intent.getBooleanExtra("IS_BUSINESS_NB", false)
        val notebookGuid = if (!TextUtils.isEmpty(linkedNotebookGuid)) linkedNotebookGuid else intent.getStringExtra("NB_GUID")
        if (searchScope == 1 && !TextUtils.isEmpty(notebookGuid)) {
            notebookScope = NotebookParam(notebookGuid, scopeValue, !TextUtils.isEmpty(linkedNotebookGuid), businessSearch)
            notebookParam = notebookScope
        } else if (searchScope == 2 && !TextUtils.isEmpty(scopeValue)) {
            tags = arrayListOf(scopeValue!!)
        }
    }

    private fun buildSearchBox(): EditText {
        val box = EditText(this)
        box.id = R.id.search
        box.setSingleLine(true)
        box.inputType = InputType.TYPE_CLASS_TEXT
        box.imeOptions = EditorInfo.IME_ACTION_SEARCH
        box.setHint(R.string.search_note)
        box.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                onSearchTextChanged(s?.toString() ?: "")
            }
        })
        box.setOnEditorActionListener { _: TextView, actionId: Int, event: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event == null || event.action == KeyEvent.ACTION_DOWN) {
                    launchSearch(buildSearchExtras(0, linkedNotebookGuid, isBusiness(), true))
                }
                true
            } else {
                false
            }
        }
        return box
    }

    /** Empty text shows the history; the first letters switch the list to suggestions, which follow the text. */
    private fun onSearchTextChanged(text: String) {
        // Text set through searchText is already current: the list set it itself.
        if (text == currentText) {
            return
        }
        val wasEmpty = currentText.isEmpty()
        currentText = text
        val list = searchFragment
        if (list == null || fragment !== list || !list.isAttachedToActivity) {
            return
        }
        if (text.isEmpty()) {
            list.onSearchModeChanged(true)
        } else {
            if (wasEmpty) {
                list.onSearchModeChanged(false)
            }
            list.searchText(text)
        }
    }

    override fun createFragment(): EvernoteFragment {
        return if ("com.obnevio.action.VIEW_SEARCH_RESULT" == intent?.action) SearchResultsListFragment() else SearchListFragment()
    }

    override fun isPinLockable(): Boolean = true

    /** The search box sits in the toolbar of the list screens; the refine screen shows its title. */
    override fun getCustomView(): View? = if (fragment is RefineSearchFragment) null else searchBox

    private fun showFragment(next: EvernoteFragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, next)
            .addToBackStack(null)
            .commitAllowingStateLoss()
    }

    /** Shows the results for the query in [args] (KEY, FILTER_BY, LINKED_NB, IS_BUSINESS_NB). */
    fun launchSearch(args: Bundle) {
        KeyboardUtils.hideKeyboard(this)
        val results = SearchResultsListFragment()
        results.arguments = args
        showFragment(results)
    }

    /** Opens the refine screen with [args]; [source] names the screen it was opened from. */
    fun openSearch(args: Bundle, isFromSearchList: Boolean, source: String) {
        refineFromSearchList = isFromSearchList
        val refineArgs = Bundle(args)
        refineArgs.putBoolean("IS_FROM_SEARCH_LIST_FRAGMENT", isFromSearchList)
        val refine = RefineSearchFragment()
        refine.arguments = refineArgs
        Tracker.trackEvent("internal_android_click", source, "refineSearch", 0L)
        showFragment(refine)
    }

    /** After Apply on the refine screen: from the search list the search runs; the results list reloads itself. */
    fun onFiltersApplied() {
        if (refineFromSearchList) {
            launchSearch(buildSearchExtras(0, linkedNotebookGuid, isBusiness(), true))
        }
    }

    override fun setFilters(notebook: NotebookParam?, tags: ArrayList<String>?, attachments: ArrayList<String>?,
                            todo: ArrayList<String>?, location: LocationParam?, dates: ArrayList<DateParam>?) {
        notebookParam = notebook
        this.tags = tags
        this.attachments = attachments
        this.todo = todo
        locationParam = location
        dateParams = dates
    }

    override fun getFilterValue(type: RefineSearchFragment.FilterType): Any? = when (type) {
        RefineSearchFragment.FilterType.SEARCH_NOTEBOOKS -> notebookParam
        RefineSearchFragment.FilterType.SEARCH_TAGS -> tags
        RefineSearchFragment.FilterType.SEARCH_ATTACHMENTS -> attachments
        RefineSearchFragment.FilterType.SEARCH_TODO -> todo
        RefineSearchFragment.FilterType.SEARCH_PLACES -> locationParam
        RefineSearchFragment.FilterType.SEARCH_DATES -> dateParams
    }

    /** Whether the search covers business notes (IS_BUSINESS_NB, or the scope the results list applied). */
    fun isBusiness(): Boolean = businessSearch

    fun isLinkedSearch(): Boolean = !TextUtils.isEmpty(linkedNotebookGuid) || isBusiness()

    fun isNotebookScope(): Boolean = notebookScope != null

    /** 5: a scoped search, 2: in a linked notebook, 3: all notes. */
    fun getSearchType(): Int = when {
        searchScope == 1 || searchScope == 2 -> 5
        isLinkedSearch() -> 2
        else -> 3
    }

    /** The query from the current filters, with the typed text and the notebook filter when asked. */
    fun buildSearchQuery(includeText: Boolean, includeNotebook: Boolean): String =
        buildSearchQuery(includeText, includeNotebook, notebookParam, tags, attachments, todo, dateParams, locationParam)

    /**
     * Joins the search grammar terms: the text, notebook:"name", tag:"name", the attachment and to-do terms,
     * field:range for each date, and the latitude/longitude box of a place.
     */
    fun buildSearchQuery(includeText: Boolean, includeNotebook: Boolean, notebook: NotebookParam?,
                         tags: ArrayList<String>?, attachments: ArrayList<String>?, todo: ArrayList<String>?,
                         dates: ArrayList<DateParam>?, location: LocationParam?): String {
        val terms = ArrayList<String>()
        if (includeText && currentText.isNotBlank()) {
            terms.add(currentText.trim())
        }
        if (includeNotebook && notebook?.name != null) {
            terms.add("notebook:\"" + notebook.name + "\"")
        }
        tags?.forEach { terms.add("tag:\"$it\"") }
        attachments?.let { terms.addAll(it) }
        todo?.let { terms.addAll(it) }
        dates?.forEach { terms.add(it.spinner + ":" + it.value) }
        if (location != null) {
            // Degrees per mile: 1/69. The order is the one TypedQueryItem.parseLocation reads back.
            val miles = Regex("[0-9]+").find(location.radius)?.value?.toDouble() ?: 0.0
            val delta = miles / 69.0
            terms.add("latitude:" + (location.latitude - delta))
            terms.add("-latitude:" + (location.latitude + delta))
            terms.add("longitude:" + (location.longitude - delta))
            terms.add("-longitude:" + (location.longitude + delta))
        }
        return TextUtils.join(" ", terms)
    }

    /** The query for the results list: the typed words (with wildcards if asked) and, if asked, the filters. */
    fun getQueryText(addWildcard: Boolean, includeFilters: Boolean): String? {
        val parts = ArrayList<String>()
        val text = currentText.trim()
        if (text.isNotEmpty()) {
            parts.add(if (addWildcard) SearchUtils.joinTerms(text) else text)
        }
        if (includeFilters) {
            val filters = buildSearchQuery(false, true)
            if (filters.isNotEmpty()) {
                parts.add(filters)
            }
        }
        return if (parts.isEmpty()) null else TextUtils.join(" ", parts)
    }

    /** The extras that open the results for the current query (KEY, FILTER_BY, IS_BUSINESS_NB, LINKED_NB). */
    fun buildSearchExtras(filterBy: Int, linkedNotebookGuid: String?, isBusiness: Boolean, includeFilters: Boolean): Bundle {
        val query = getQueryText(true, includeFilters)
        var filter = filterBy
        // The plain search filters follow the query: 3 or 9 (business) with a query, 0 or 7 without.
        if (filter == 0 || filter == 7 || filter == 9 || filter == 3) {
            filter = if (!TextUtils.isEmpty(query)) (if (isBusiness) 9 else 3) else (if (isBusiness) 7 else 0)
        }
        val extras = Bundle()
        extras.putString("KEY", query)
        extras.putInt("FILTER_BY", filter)
        extras.putBoolean("IS_BUSINESS_NB", isBusiness)
        if (linkedNotebookGuid != null) {
            extras.putString("LINKED_NB", linkedNotebookGuid)
        }
        return extras
    }

    /** Called by the results list (off the main thread) with the query it runs and its business scope. */
    fun applyFilters(query: String?, isBusiness: Boolean) {
        appliedQuery = query
        businessSearch = isBusiness
    }

    /** The summary of the applied query (or of the current one), built off the main thread. */
    fun buildFilterSummary(): SearchResult? {
        val query = appliedQuery ?: getQueryText(false, true)
        return summaryOf(query)
    }

    /** The summary of the current filters, shown over the suggestions. */
    fun getCurrentSearchResult(): SearchResult? = summaryOf(buildSearchQuery(false, true))

    private fun summaryOf(query: String?): SearchResult? {
        if (TextUtils.isEmpty(query)) {
            return null
        }
        val items = SearchSession.fromQuery(this, query).items
        return if (items.isEmpty()) null else SearchResult(items)
    }

    /** false while the results list loads its results. */
    fun setResultsVisible(visible: Boolean) {
        isResultsLoading = !visible
    }
}
