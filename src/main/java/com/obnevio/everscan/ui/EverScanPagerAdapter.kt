/*
 * Feeds a fragment pager its pages, reading each page's fragment, its title and the page count
 * from the one tabs list in ScanTabsConfig.
 */
package com.obnevio.everscan.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class EverScanPagerAdapter(
        private val tabsConfig: ScanTabsConfig,
        fm: FragmentManager,
        any: FragmentManager
) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment{
        // The position indexes the tabs list directly, so it must stay below getCount.
        return tabsConfig.tabs[position].fragment
    }

    override fun getCount(): Int {
        return tabsConfig.tabs.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return tabsConfig.tabs[position].title
    }
}
