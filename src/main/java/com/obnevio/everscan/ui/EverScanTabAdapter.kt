/*
 * Pager adapter that returns fragments and titles by position straight from the TabsHolder's tabs
 * list. The count is that list's size, so a position beyond the list throws.
 */
package com.obnevio.everscan.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class EverScanTabAdapter(fm: FragmentManager, private val tabModel: TabsHolder): FragmentPagerAdapter(fm) {
    override fun getCount(): Int {
        return tabModel.tabs.size
    }

    override fun getItem(position: Int): Fragment {
        return tabModel.tabs[position].fragment
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return tabModel.tabs[position].title
    }
}
