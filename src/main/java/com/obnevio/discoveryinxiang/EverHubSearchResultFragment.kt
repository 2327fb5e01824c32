/*
 * Shows search results in tabbed pages and accepts new search keys, storing each in search history
 * and publishing it through a view model shared with the host activity. Both methods cast the host
 * to EverHubNoteSearchActivity and clear focus on its search input.
 */
package com.obnevio.discoveryinxiang

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.obnevio.base.BaseFragment
import com.obnevio.databinding.FragmentEverhubSearchResultBinding
import com.obnevio.discoveryinxiang.ui.adapter.EverhubSearchResultPagerAdapter
import com.obnevio.discoveryinxiang.util.SearchHistory
import com.obnevio.discoveryinxiang.viewmodel.EverHubSearchResultViewModel

class EverHubSearchResultFragment : BaseFragment() {

    private lateinit var binding: FragmentEverhubSearchResultBinding
    /**
     * Scoped to the activity, so a key set here reaches other fragments of that activity.
     */
    private val viewModel: EverHubSearchResultViewModel by activityViewModels()

    /**
     * Call only while attached, since requireContext and requireActivity throw otherwise.
     */
    fun submitSearch(searchKey: String) {
        // Remember the key in the search history before publishing it to the shared view model
        SearchHistory.addSearchHistory(requireContext(), searchKey)
        viewModel.searchKey.value = searchKey
        (requireActivity() as EverHubNoteSearchActivity).searchInput.clearFocus()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentEverhubSearchResultBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With swiping off, pages change only through the tabs.
        binding.viewPager.setEnabledSwipe(false)
        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        binding.viewPager.adapter = EverhubSearchResultPagerAdapter(childFragmentManager)
        binding.tabLayout.setupWithViewPager(binding.viewPager)
        (requireActivity() as EverHubNoteSearchActivity).searchInput.clearFocus()
    }
}
