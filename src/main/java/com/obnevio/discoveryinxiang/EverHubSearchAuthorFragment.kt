/*
 * Shows author search results in a paged list, driven by the keyword held in an activity-scoped
 * model and the pages delivered by a fragment-scoped model. When the keyword changes, a resumed
 * fragment reloads at once: the list is cleared, scrolled to the top and a new search starts. A
 * fragment that is not resumed only sets hasMore, and onResume then performs the reload. The state
 * LiveData switches between the progress, list and empty views, while resultFlow appends each page
 * to the adapter.
 */
package com.obnevio.discoveryinxiang

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.helper.CommonUtils
import com.obnevio.base.BaseFragment
import com.obnevio.databinding.FragmentEverhubSearchAuthorBinding
import com.obnevio.discoveryinxiang.ui.adapter.EverhubSearchAuthorAdapter
import com.obnevio.discoveryinxiang.viewmodel.EverHubNoteSearchAuthorViewModel
import com.obnevio.discoveryinxiang.viewmodel.EverHubNoteSearchAuthorViewModel.SearchState
import com.obnevio.discoveryinxiang.viewmodel.EverHubSearchResultViewModel
import logging3.Timber as Logger

class EverHubSearchAuthorFragment : BaseFragment() {

    /**
     * Set in onCreateView; the companion functions read it, so they may only run once the view
     * exists.
     */
    private lateinit var binding: FragmentEverhubSearchAuthorBinding

    private val authorViewModel by viewModels<EverHubNoteSearchAuthorViewModel>()

    /**
     * Activity-scoped, so the keyword is shared with whatever else in the activity sets it.
     */
    private val resultViewModel by activityViewModels<EverHubSearchResultViewModel>()

    /**
     * Held by the fragment rather than the view, so the same adapter is reattached when the view
     * is recreated.
     */
    private val adapter by lazy { EverhubSearchAuthorAdapter() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentEverhubSearchAuthorBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // hasMore acts here as a pending-reload flag: it is true after view creation or after a
        // keyword change that arrived while the fragment was not resumed.
        if (authorViewModel.hasMore)
            reloadResults()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Runs on every scroll state change, including settling and idle, so loadMore can
                // be requested more than once for the same end of the list.
                val lastPosition = layoutManager.findLastCompletelyVisibleItemPosition()
                if (lastPosition == adapter.itemCount - 1) {
                    authorViewModel.loadMore()
                }
            }
        })
        binding.recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State,
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Only the first row gets a 10dp top gap; every other row gets 20dp.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = CommonUtils.dpToPx(requireContext(), 10f)
                } else {
                    outRect.top = CommonUtils.dpToPx(requireContext(), 20f)
                }
            }
        })
        adapter.setOnItemClickListener(AuthorClickListener(this))
        authorViewModel.state.observe(viewLifecycleOwner) { newState -> onSearchStateChanged(this, newState) }
        // Collection runs only while the view is started; each emission is a pair passed straight
        // to addAuthors.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            authorViewModel.resultFlow.collect {
                adapter.addAuthors(it.first, it.second)
            }
        }
        // Forces the first onResume after view creation to run the initial search.
        authorViewModel.hasMore = true
        resultViewModel.searchKeyword().observe(viewLifecycleOwner) {
            // A resumed fragment reloads now; otherwise the flag defers the reload to onResume.
            if (isResumed) {
                reloadResults()
            } else {
                authorViewModel.hasMore = true
            }
        }
    }

    private fun reloadResults() {
        // Cleared first so that a later onResume does not repeat this search.
        authorViewModel.hasMore = false
        adapter.clearAuthors()
        val layoutManager = binding.recyclerView.layoutManager as LinearLayoutManager
        // Without this, the new results would appear at the old scroll offset.
        layoutManager.scrollToPositionWithOffset(0, 0)
        // A null keyword is searched as an empty string.
        authorViewModel.search(resultViewModel.searchKeyword().value ?: "")
    }

    companion object {
        /** The search's state: the progress, the list or the empty text is shown (the state observer). */
        @JvmStatic
        fun onSearchStateChanged(fragment: EverHubSearchAuthorFragment, newState: SearchState?) {
            val binding = fragment.binding
            // Each known state leaves exactly one of the progress, list and empty views visible. A
            // null or other state logs at priority 6 and leaves the views unchanged.
            when (newState) {
                SearchState.LOADING -> {
                    binding.circleProgress.isVisible = true
                    binding.recyclerView.isGone = true
                    binding.tvEmptyResult.isGone = true
                }
                SearchState.EMPTY -> {
                    binding.circleProgress.isGone = true
                    binding.recyclerView.isGone = true
                    binding.tvEmptyResult.isVisible = true
                }
                SearchState.RESULT -> {
                    binding.circleProgress.isGone = true
                    binding.recyclerView.isVisible = true
                    binding.tvEmptyResult.isGone = true
                }
                else -> {
                    // 6 is the error priority
                    if (Logger.isLoggable(6, null)) {
                        Logger.log(6, null, null, "unknown page state: $newState")
                    }
                }
            }
        }

        /** A new search keyword, handled as the searchKeyword observer does (the keyword is read from the model). */
        @JvmStatic
        fun onSearchChanged(fragment: EverHubSearchAuthorFragment, keyword: String?) {
            // Applies the same resumed-or-defer rule as the observer in onViewCreated.
            if (fragment.isResumed) {
                fragment.reloadResults()
            } else {
                fragment.authorViewModel.hasMore = true
            }
        }
    }
}
