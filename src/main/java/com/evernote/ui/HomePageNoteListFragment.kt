/*
 * Shows one paged feed of notes, chosen by the fragment arguments, with pull-to-refresh, an empty
 * view and an error view. onViewCreated copies the arguments into the view model, then starts two
 * collectors on the view lifecycle: one feeds PagingData into the adapter, and one maps its load
 * states onto the empty view, the error view and the refresh spinner. The view model's loadState
 * and permission LiveData can also force the empty view, reload the adapter or update reply
 * settings. Bus events, received only between onViewCreated and onDestroyView, change permissions
 * or trigger a reload of the matching feed.
 */
package com.evernote.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.obnevio.rxbus.RxBus as MessageBus

import com.obnevio.R
import com.obnevio.base.BaseFragment
import com.obnevio.discoveryinxiang.model.SetReplyPermissionRequest
import com.obnevio.discoveryinxiang.ui.adapter.ChannelFooterAdapter
import com.obnevio.discoveryinxiang.ui.adapter.HomePageNoteListAdapter
import com.obnevio.discoveryinxiang.ui.adapter.RefreshList
import com.obnevio.discoveryinxiang.viewmodel.HomePageNoteListViewModel
import com.obnevio.discoveryinxiang.viewmodel.ListAction
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.rxbus.RxBusThreadMode

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import logging3.Timber as AppLogger

class HomePageNoteListFragment : BaseFragment() {

    internal val viewModel: HomePageNoteListViewModel by viewModels()
    internal val listAdapter: HomePageNoteListAdapter by lazy { HomePageNoteListAdapter() }
    private val footerAdapter: ChannelFooterAdapter by lazy { ChannelFooterAdapter() }
    /**
     * Filled by findCachedViewById and emptied in onDestroyView, so a recreated view never gets
     * stale entries.
     */
    private val viewCache = HashMap<Int, View>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home_page_note_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with register in onViewCreated, so bus events reach this fragment only while its
        // view exists.
        MessageBus.getDefault().unregister(this)
        // The cached views belong to the view that is gone.
        viewCache.clear()
    }

    /**
     * Finds a view of the fragment's view by id, caching found views for later lookups (the list's
     * load-state handler looks up the same views on every state change).
     */
    fun findCachedViewById(id: Int): View? {
        // A lookup that finds nothing is not cached, so a later call looks again. With no view,
        // the result is null.
        var view = viewCache[id]
        if (view == null) {
            view = getView()?.findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MessageBus.getDefault().register(this)
        view.findViewById<RecyclerView>(R.id.rcv_list).layoutManager = LinearLayoutManager(mActivity)
        // withLoadStateFooter adds a footer row that follows the append load state below the
        // items.
        view.findViewById<RecyclerView>(R.id.rcv_list).adapter =
            listAdapter.withLoadStateFooter(footerAdapter)
        view.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setColorSchemeResources(R.color.pull_to_refresh)
        // The ?: defaults apply only when arguments is null. A bundle missing a key gives null, 0
        // or false, so a bundle without the IS_SELF key sets newestFirst to false, not true, and a
        // missing id string becomes "".
        viewModel.tagFilter = arguments?.getString(KEY_HOME_PAGE_NOTE_LIST_ID) ?: ""
        viewModel.feedType = arguments?.getInt(KEY_HOME_PAGE_NOTE_LIST_INDEX) ?: DEFAULT_INDEX
        viewModel.newestFirst = arguments?.getBoolean(KEY_HOME_PAGE_NOTE_LIST_IS_SELF) ?: true
        viewModel.offset = arguments?.getInt(KEY_HOME_PAGE_NOTE_VISITOR_ID) ?: 0

        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest cancels an unfinished submitData when a newer PagingData arrives. The
            // view lifecycle scope stops the collection along with the view.
            viewModel.pagingData.collectLatest { listAdapter.submitData(it) }
        }

        // The empty view shows only while the source refresh is NotLoading, prepend and append are
        // NotLoading in both the source and combined states, and the list has no items. The error
        // view tracks the source refresh and append states.
        viewLifecycleOwner.lifecycleScope.launch {
            // For example, a finished source refresh, with append NotLoading after the end was
            // reached and itemCount 0, shows the empty view. Any Loading state in the list hides
            // it again.
            listAdapter.loadStateFlow.collectLatest { loadState ->
                val isEmpty = loadState.source.refresh is LoadState.NotLoading
                    && loadState.source.prepend is LoadState.NotLoading
                    && loadState.source.append is LoadState.NotLoading
                    && loadState.prepend is LoadState.NotLoading
                    && loadState.append is LoadState.NotLoading
                    && listAdapter.itemCount == 0
                requireView().findViewById<ConstraintLayout>(R.id.empty_view).isVisible = isEmpty
                requireView().findViewById<ConstraintLayout>(R.id.error_view).isVisible =
                    when {
                        // Prepend errors, and errors that appear only in the combined state, do
                        // not show the error view.
                        loadState.source.refresh is LoadState.Error
                            || loadState.source.append is LoadState.Error -> {
                            true
                        }
                        else -> {
                            false
                        }
                    }
                // The spinner stops on any non-Loading combined refresh, whether it succeeded or
                // failed.
                if (loadState.refresh !is LoadState.Loading) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                }
            }
        }

        view.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            // The spinner is turned on here. The load-state collector above and the EMPTY branch
            // below turn it off.
            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = true
            viewModel.refresh()
        }

        viewModel.loadState.observe(viewLifecycleOwner) {
            when (it) {
                ListAction.EMPTY -> {
                    // EMPTY hides the list itself and overrides whatever the load-state collector
                    // last set for the empty and error views.
                    requireView().findViewById<RecyclerView>(R.id.rcv_list).isVisible = false
                    requireView().findViewById<ConstraintLayout>(R.id.empty_view).isVisible = true
                    requireView().findViewById<ConstraintLayout>(R.id.error_view).isVisible = false
                    requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                    // Four texts: isFeedSpecial chooses the clipper or publish wording, and
                    // newestFirst chooses the own or other variant.
                    requireView().findViewById<TextView>(R.id.empty_text).text = if (viewModel.isFeedSpecial) {
                        if (viewModel.newestFirst) getString(R.string.home_page_clipper_empty_text) else getString(R.string.other_home_page_clipper_empty_text)
                    } else {
                        if (viewModel.newestFirst) getString(R.string.home_page_publish_empty_text) else getString(R.string.other_home_page_publish_empty_text)
                    }
                }
                ListAction.REFRESH -> {
                    // Reruns the adapter's paging load, whose states then reach the load-state
                    // collector above.
                    listAdapter.refresh()
                }
                else -> {
                    // priority 3 is debug
                    if (AppLogger.isLoggable(3, null)) {
                        AppLogger.log(3, null, null, "unKnow error")
                    }
                }
            }
        }

        viewModel.permission.observe(viewLifecycleOwner) {
            // A failing update is printed and swallowed, so the observer keeps receiving later
            // values.
            try {
                listAdapter.updateReplySettings(viewModel.newestFirst, it, viewModel.feedType)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        requireView().findViewById<TextView>(R.id.error_btn).setOnClickListener {
            viewModel.refresh()
        }
    }

    @Keep
    @RxBusSubscribe(threadMode = RxBusThreadMode.MAIN)
    fun refreshComment(permission: SetReplyPermissionRequest.Permission) {
        // Delivered on the main thread while the view exists. The adapter applies the changed
        // reply permission itself.
        listAdapter.onPermissionChanged(permission)
    }

    @Keep
    @RxBusSubscribe(threadMode = RxBusThreadMode.MAIN)
    fun refreshList(refreshInfo: RefreshList) {
        // Only the list whose feedType equals pageIndex reloads. For example, a RefreshList with
        // pageIndex 1 leaves a feedType 0 list untouched.
        if (refreshInfo.needRefresh && refreshInfo.pageIndex == viewModel.feedType) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = true
            viewModel.refresh()
        }
    }

    companion object {
        const val KEY_HOME_PAGE_NOTE_LIST_INDEX = "key_home_page_note_list_index"
        const val KEY_HOME_PAGE_NOTE_VISITOR_ID = "KEY_HOME_PAGE_NOTE_VISITOR_ID"
        const val KEY_HOME_PAGE_NOTE_LIST_ID = "key_home_page_note_list_id"
        const val KEY_HOME_PAGE_NOTE_LIST_IS_SELF = "key_home_page_note_list_is_self"
        /**
         * Used only when the fragment has no arguments at all.
         */
        const val DEFAULT_INDEX = 0

        /**
         * For example, newInstance(2, id, false, 1) gives feedType 2, tagFilter id, newestFirst
         * false and offset 1 once onViewCreated reads the bundle.
         */
        @JvmStatic
        fun newInstance(index: Int, encryptedUserId: String, isSelf: Boolean, isVisitor: Int) =
            HomePageNoteListFragment().apply {
                arguments = Bundle().apply {
                    putInt(KEY_HOME_PAGE_NOTE_LIST_INDEX, index)
                    putInt(KEY_HOME_PAGE_NOTE_VISITOR_ID, isVisitor)
                    putString(KEY_HOME_PAGE_NOTE_LIST_ID, encryptedUserId)
                    putBoolean(KEY_HOME_PAGE_NOTE_LIST_IS_SELF, isSelf)
                }
            }

        /** The error view's retry button: reloads the list, as the button's own listener does. */
        @JvmStatic
        fun onErrorRetryClick(fragment: HomePageNoteListFragment, view: View) {
            // Touches only the view model, so it works without reading the passed view.
            fragment.viewModel.refresh()
        }
    }
}
