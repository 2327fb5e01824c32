package com.evernote.ui.cooperation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.annotation.MenuRes
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.client.SyncService
import com.evernote.ui.EvernoteFragment
import com.obnevio.R
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

/**
 * A page with a pull-to-refresh list of typed rows (the co-space list): the subclass registers a binder per row class,
 * puts its header rows in [getItemList] ([addBannerItem], [loadBanner]), fills [listItems] with the rows it loads and
 * sorts ([sortItems]), and then shows them with [setListState]. With no rows the empty state
 * ([getEmptyLayoutRes]) shows below the headers; pulling the list or tapping the empty state syncs again.
 */
abstract class RefreshableListFragment : EvernoteFragment(), SwipeRefreshLayout.OnRefreshListener {

    /** The order of the rows, as the subclass defines it. */
    protected var sortType = 0

    protected var recyclerView: RecyclerView? = null

    /** The rows the subclass loads, below the headers. */
    protected val listItems = Items()

    /** The sync the last refresh asked for; a refresh without one asks for a manual sync. */
    @JvmField
    var lastRequest: SyncService.SyncOptions? = null

    private val headerItems = Items()
    private val adapter = MultiTypeAdapter()
    private var emptyContainer: FrameLayout? = null

    abstract fun getTitle(): String

    protected abstract fun setupCreateButton(viewGroup: View)

    /** Where the header view ([getHeaderView]) sits in the toolbar. */
    protected abstract fun getBannerLayoutParams(): Toolbar.LayoutParams

    protected abstract fun registerBinders(adapter: MultiTypeAdapter)

    @MenuRes
    protected abstract fun getMenuRes(): Int

    @LayoutRes
    protected abstract fun getEmptyLayoutRes(): Int

    /** Adds the header rows that stay above the loaded rows. */
    protected abstract fun addBannerItem(items: Items)

    /** Loads the rows into [items] (asynchronously), then sorts them with [sortItems]. */
    protected abstract fun loadBanner(items: Items)

    protected abstract fun sortItems(items: Items)

    /** A view of the toolbar beside the title, or null. */
    protected open fun getHeaderView(): View? = null

    protected open fun resetPullToRefreshEndPosition() {}

    /** The header rows, shown above [listItems]. */
    fun getItemList(): Items = headerItems

    /** Orders the loaded rows by [type] (the header's sort choice). */
    fun applySortType(type: Int) {
        sortType = type
        sortItems(listItems)
    }

    override fun getToolbarTitle(): String? = getTitle()

    override fun getOptionsMenuResId(): Int = getMenuRes()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.refreshable_list_fragment, container, false)
        setupToolbar(root.findViewById(R.id.toolbar))
        val header = getHeaderView()
        if (header != null) {
            toolbar?.addView(header, getBannerLayoutParams())
        }
        setupSwipeRefresh(root.findViewById(R.id.pull_to_refresh_container), this)
        resetPullToRefreshEndPosition()

        val list = root.findViewById<RecyclerView>(R.id.list)
        list.layoutManager = LinearLayoutManager(context)
        registerBinders(adapter)
        list.adapter = adapter
        recyclerView = list

        val empty = root.findViewById<FrameLayout>(R.id.empty_state_container)
        inflater.inflate(getEmptyLayoutRes(), empty, true)
        empty.setOnClickListener(RefreshClickListener(this))
        emptyContainer = empty
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupCreateButton(view)
        headerItems.clear()
        addBannerItem(headerItems)
        loadBanner(listItems)
    }

    override fun onDestroyView() {
        recyclerView = null
        emptyContainer = null
        super.onDestroyView()
    }

    override fun onRefresh() {
        refresh(lastRequest)
    }

    /** Syncs with [request] (a manual sync when null); the subclass ends the spinner when the sync is done. */
    fun refresh(request: SyncService.SyncOptions?) {
        val options = request ?: SyncService.SyncOptions(false, SyncService.SyncOptionSource.MANUAL)
        lastRequest = options
        swipeRefreshLayout?.isRefreshing = true
        SyncService.requestSync(mActivity, options, "RefreshableListFragment refresh")
    }

    /**
     * Shows the headers and, in state 1, the loaded rows; in state 0 (nothing loaded, or no rows) the empty state.
     */
    protected fun setListState(state: Int) {
        val shown = Items(headerItems)
        if (state == LIST_STATE_ROWS) {
            shown.addAll(listItems)
        }
        adapter.items = shown
        adapter.notifyDataSetChanged()
        emptyContainer?.visibility =
            if (state == LIST_STATE_ROWS && listItems.isNotEmpty()) View.GONE else View.VISIBLE
    }

    companion object {
        private const val LIST_STATE_ROWS = 1
    }
}
