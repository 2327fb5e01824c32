/*
 * Shows a note's version history as a paged list with pull-to-refresh. onCreateView wires up the
 * list, the scroll listener and an observer on HistoryListViewModel.responseLiveData, then calls
 * onRefresh to load the first page. Later pages are requested by loadMore once the list stops
 * scrolling at its last item and the last response reported more. Each response is merged into
 * adapter.versions and kept in versionResponse, which the scroll listener reads to choose between
 * loading more and showing the end footer. The adapter's click listener holds this fragment, and
 * gotoVersionDetail opens a chosen version.
 */
package com.evernote.ui.note.noteversion

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.note.bean.NoteVersionResponse
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import logging3.Timber as Logger
import flags.FeatureFlags.NoteActivityProvider

class HistoryListFragment : EvernoteFragment() {
    private lateinit var rvNoteHistory: RecyclerView
    private lateinit var refreshNoteHistory: SwipeRefreshLayout
    private lateinit var adapter: HistoryListAdapter

    private lateinit var viewModel: HistoryListViewModel
    lateinit var guid: String

    /**
     * Holds the last page received. It is null until the first response arrives, and while it is
     * null the scroll listener does nothing.
     */
    private var versionResponse: NoteVersionResponse? = null

    override fun getDialogId(): Int {
        return 0
    }

    override fun getToolbarTitle(): String {
        return getString(R.string.note_history_title)
    }

    override fun getFragmentName(): String {
        return HistoryListFragment::class.java.name
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_note_version_history, container, false)
        val toolBar = view.findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolBar)
        // A missing argument yields an empty guid, which is still passed to the view model and
        // used in every request.
        guid = requireArguments().getString("GUID", "")
        // The view model is scoped to this fragment, so it and its isLoading flag outlive a
        // recreated view. The factory is needed because the view model takes the guid in its
        // constructor.
        viewModel = ViewModelProviders.of(this, HistoryListModelFactory(guid)).get(HistoryListViewModel::class.java)
        refreshNoteHistory = view.findViewById(R.id.refreshNoteHistory)
        setupSwipeRefresh(refreshNoteHistory, this)

        rvNoteHistory = view.findViewById(R.id.rvNoteHistory)
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        rvNoteHistory.layoutManager = linearLayoutManager
        adapter = HistoryListAdapter(requireContext())
        rvNoteHistory.adapter = adapter
        adapter.setListener(VersionListClickListener(this))
        rvNoteHistory.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        val response = versionResponse ?: return

                        val lastVisibleItemPosition =
                            linearLayoutManager.findLastCompletelyVisibleItemPosition()
                        // Only when scrolling stops with the final item fully visible does this
                        // fetch the next page, or show the end footer if the last response had
                        // more set to false.
                        if (lastVisibleItemPosition == adapter.itemCount - 1) {
                            if (response.more) {
                                if (Logger.isLoggable(3, null)) {
                                    Logger.log(3, null, null, "NoteVersionFragment onScrollStateChanged")
                                }
                                loadMore()
                            } else {
                                if (Logger.isLoggable(3, null)) {
                                    Logger.log(3, null, null, "NoteVersionFragment onScrollStateChanged noMore")
                                }
                                adapter.showLoadOver()
                            }
                        }
                    }
                }
            }
        })

        // There are four cases. Success with data replaces the list, and success without data
        // clears it and returns. Failure without data shows the load-more footer and returns, and
        // failure with data appends to the current list. Only the two data cases reach the footer
        // update and the versionResponse store below.
        viewModel.responseLiveData.observe(viewLifecycleOwner, Observer { response ->
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "NoteVersionFragment response observe ---- ${response.isSuccess}")
            }
            // The offline toast is shown in addition to processing the response, not instead of
            // it.
            if (DisplayUtils.isNetworkUnreachable(context)) {
                ToastUtils.makeText(R.string.offline_check_your_connection, Toast.LENGTH_LONG).show()
            }

            if (response.isSuccess) {
                refreshNoteHistory.isRefreshing = false
                if (response.hasData) {
                    response.response?.let {
                        adapter.versions = it.data
                    }
                } else {
                    adapter.versions = mutableListOf()
                    adapter.notifyDataSetChanged()
                    return@Observer
                }
            } else {
                if (!response.hasData) {
                    adapter.showLoadMore()
                    return@Observer
                } else {
                    response.response?.let {
                        adapter.versions.addAll(it.data)
                    }
                }
            }
            response.response?.let {
                if (it.more) {
                    adapter.showLoadMore()
                } else {
                    adapter.showLoadOver()
                }
            }

            // This is stored after the list is updated, so the next idle scroll checks this page's
            // more flag.
            versionResponse = response.response
            adapter.notifyDataSetChanged()
        })
        // Starts the first page load, and the observer registered above receives its result.
        onRefresh()

        Tracker.trackEvent("RTE", "show_noteversion_page", "", "note_id=$guid,user_id=" + AccountUtils.accountManager().account.userId)
        return view
    }

    /**
     * pos must be a valid index into adapter.versions, otherwise list[pos] throws.
     */
    fun gotoVersionDetail(pos: Int) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "##### NoteVersionFragment gotoVersionDetail")
        }
        val list = adapter.versions
        val version = list[pos]
        val intent = Intent()
        intent.putExtra("note_guid", guid)
        intent.putExtra("NOTE_TYPE", 4)
        intent.putExtra("NAME", version.ts)
        intent.putExtra("IS_FROM_RTE_HISTORY", true)
        intent.putExtra("RTE_HISTORY_CONTENT", version)
        intent.setClass(mActivity.applicationContext, NoteActivityProvider.getActivityClass())
        // The activity is started from the host activity, so the result for request code 2 goes to
        // the activity's onActivityResult, not this fragment's.
        requireActivity().startActivityForResult(intent, 2)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onRefresh() {
        // A refresh is ignored while a request is in flight, so a second pull cannot start a
        // parallel first-page load.
        if (viewModel.isLoading) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "NoteVersionFragment onRefresh isLoading ")
            }
            return
        }
        refreshNoteHistory.isRefreshing = true
        // Start the first page one day ahead of the current time
        val ts = System.currentTimeMillis() + 1000 * 60 * 60 * 24
        // Passing refresh = true hands NoteVersionCallback a first-page request.
        viewModel.loadVersions(true, ts)
    }

    private fun loadMore() {
        if (viewModel.isLoading) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "NoteVersionFragment loadMore isLoading")
            }
            return
        }
        // The next page is requested before the timestamp of the last loaded version. For example,
        // with versions at ts 500, 400 and 300 the request uses 300. With one version or none, the
        // current time is used instead.
        val ts = if (adapter.versions.size > 1) {
            adapter.versions[adapter.versions.size - 1].ts
        } else {
            System.currentTimeMillis()
        }
        viewModel.loadVersions(false, ts)
        // The footer switches to the loading state right after the request is queued, and the
        // observer later replaces it with load-more or load-over.
        adapter.showLoading()
    }


}
