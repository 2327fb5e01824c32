/*
 * Reconfigures the library fragment whenever a tab is selected. It maps the tab position to a
 * filter, looks up the saved view type and sort, and swaps the recycler view's layout manager to
 * match. It then refreshes the toolbar and records a page view. Every step sits in one try block,
 * so a failure is only logged and the remaining steps are skipped.
 */
package com.obnevio.library

import com.evernote.client.analytics.AnalyticsTracker
import com.google.android.material.tabs.TabLayout
import com.obnevio.library.materials.MaterialSort
import com.obnevio.library.materials.ViewType
import com.obnevio.library.types.LibraryTab
import org.jetbrains.anko.info

class LibraryTabSelectedListener(private val fragment: LibraryListFragment) : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
    override fun onTabReselected(tab: TabLayout.Tab) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        try {
            this.fragment.info { "tab.position = " + tab.getPosition() }
            // Positions outside 0 to 3 leave the filter unchanged, but the later steps still run.
            when (tab.getPosition()) {
                0 -> this.fragment.setFilterType(LibraryTab.TAB_ALL)
                1 -> this.fragment.setFilterType(LibraryTab.TAB_PICTURE)
                2 -> this.fragment.setFilterType(LibraryTab.TAB_FILES)
                3 -> this.fragment.setFilterType(LibraryTab.TAB_AUDIO)
            }
            // The default passed is GRID only when getAdapterHelper() is TAB_PICTURE, and LIST
            // otherwise.
            this.fragment.setSelectionState(if (this.fragment.getAdapterHelper() == LibraryTab.TAB_PICTURE) ViewType.getSavedViewType(this.fragment.getGaName(), this.fragment.getAdapterHelper(), ViewType.GRID) else ViewType.getSavedViewType(this.fragment.getGaName(), this.fragment.getAdapterHelper(), ViewType.LIST))
            // Ordinals other than 0 and 1 keep the current layout manager.
            when (this.fragment.getListHelper().ordinal) {
                0 -> {
                    this.fragment.getMaterialAdapter()?.updateGridLayout()
                    this.fragment.getRecyclerView()?.setLayoutManager(this.fragment.getGridLayoutManager())
                }
                1 -> this.fragment.getRecyclerView()?.setLayoutManager(this.fragment.getLinearLayoutManager())
                else -> {
                }
            }
            // DATE_CREATED is the default passed to the sort lookup.
            this.fragment.setSortOption(MaterialSort.getSavedSort(this.fragment.getGaName(), this.fragment.getAdapterHelper(), MaterialSort.DATE_CREATED))
            this.fragment.updateToolbar()
            AnalyticsTracker.trackPageView(this.fragment.getLibraryKey())
        } catch (th: Throwable) {
            this.fragment.info { "on_tab_selected failed ex = " + th }
        }
    }
}
