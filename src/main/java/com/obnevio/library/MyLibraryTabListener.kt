/*
 * Handles library tab changes by mapping the tab position to a LibraryTab, then restoring that
 * tab's saved view type and sort order, swapping the RecyclerView layout manager, reloading
 * materials and sending tracking events. The fragment holds all the state; this listener only
 * drives the order of updates. The files tab is tinted green while selected and reset to its
 * default colour when unselected. Any failure during selection is caught and logged, not rethrown.
 */
package com.obnevio.library

import android.graphics.Color
import android.util.Log
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.evernote.Evernote
import com.evernote.client.tracker.Tracker as GATracker
import com.google.android.material.tabs.TabLayout
import com.obnevio.R

import com.obnevio.library.materials.ViewType as ViewType2
import app.library.ui.SortOrder
import com.obnevio.library.types.LibraryTab as MediaTab

import logging3.Timber as Logger

class MyLibraryTabListener(private val fragment: MyLibraryFragment) :
    TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {

    override fun onTabSelected(tab: TabLayout.Tab) {
        try {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "tab.position = ${tab.position}")
            }
            // Tab positions are matched against enum ordinals, so the tab order in the layout must
            // follow LibraryTab's declaration order; an unmatched position leaves the current tab
            // unchanged.
            when (tab.position) {
                MediaTab.TAB_ALL.ordinal -> fragment.updateCurrentTab(MediaTab.TAB_ALL)
                MediaTab.TAB_PICTURE.ordinal -> fragment.updateCurrentTab(MediaTab.TAB_PICTURE)
                MediaTab.TAB_FILES.ordinal -> {
                    // Only the files tab gets this highlight; onTabUnselected undoes it.
                    tab.customView?.findViewById<TextView>(R.id.tab_item_view)
                        ?.setTextColor(Color.parseColor("#00b548"))
                    fragment.updateCurrentTab(MediaTab.TAB_FILES)
                }
                MediaTab.TAB_AUDIO.ordinal -> fragment.updateCurrentTab(MediaTab.TAB_AUDIO)
                MediaTab.TAB_VIDEO.ordinal -> fragment.updateCurrentTab(MediaTab.TAB_VIDEO)
                MediaTab.TAB_OTHER.ordinal -> fragment.updateCurrentTab(MediaTab.TAB_OTHER)
            }
            // Runs for every position, including ones no branch above matched.
            fragment.updateTabPosition(tab.position)

            // 标签页切换，更新视图类型
            if(fragment.currentTab() == MediaTab.TAB_PICTURE){
                // The view type is saved per screen and tab; with nothing saved, the picture tab
                // falls back to GRID and every other tab to LIST.
                fragment.updateViewType(ViewType2.getSavedViewType(fragment.GA_NAME, fragment.currentTab(), ViewType2.GRID))
            } else {
                fragment.updateViewType(ViewType2.getSavedViewType(fragment.GA_NAME, fragment.currentTab(), ViewType2.LIST))
            }
            // 标签页切换，更新视图
            when (fragment.viewType()) {
                ViewType2.GRID -> {
                    // The adapter is reset only before switching to the grid layout manager, not
                    // for the list layout.
                    fragment.materialAdapter()?.reset()
                    fragment.recyclerView()?.layoutManager = fragment.gridLayoutManager()
                }
                ViewType2.LIST -> {
                    fragment.recyclerView()?.layoutManager = fragment.linearLayoutManager()
                }
            }
            // 标签页切换，更新排序方式
            fragment.updateSortOrder(SortOrder.getSavedSort(fragment.GA_NAME, fragment.currentTab(), SortOrder.DATE_CREATED))

            // Must come after the tab, view type and sort updates so the reload uses the new
            // state.
            fragment.reloadMaterials()

            // 打点
            GATracker.trackPageView(fragment.trackingScreenName())
            // Besides the page view, only the video and other tabs fire an extra event.
            when (tab.position) {
                MediaTab.TAB_VIDEO.ordinal -> {
                    GATracker.trackEvent("Library", "show_video", "", null)
                }
                MediaTab.TAB_OTHER.ordinal -> {
                    GATracker.trackEvent("Library", "show_other", "", null)
                }
            }
        } catch (e: Throwable) {
            // Any Throwable is swallowed and logged at INFO only, so a failure partway leaves the
            // earlier updates applied and the later ones skipped.
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "on_tab_selected failed ex = $e")
            }
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        // Restores the default text colour only for the files tab, the one tab tinted on
        // selection.
        if (tab.position == MediaTab.TAB_FILES.ordinal) {
            tab.customView?.findViewById<TextView>(R.id.tab_item_view)
                ?.setTextColor(ContextCompat.getColor(Evernote.getAppContext(), R.color.yxcommon_day_424242))
        }
    }

    /**
     * Reselecting does nothing, so tapping the current tab does not reload materials.
     */
    override fun onTabReselected(tab: TabLayout.Tab) {

    }
}
