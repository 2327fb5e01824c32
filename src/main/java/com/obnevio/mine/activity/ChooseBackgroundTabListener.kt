/*
 * Keeps the background tabs and pager in step. Selecting a tab shows its indicator and moves the
 * pager to that tab's position; unselecting a tab hides its indicator.
 */
package com.obnevio.mine.activity

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.obnevio.R

class ChooseBackgroundTabListener(private val activity: ChooseBackgroundActivity) :
    TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        tab?.customView?.findViewById<View>(R.id.indicator)?.visibility = View.GONE
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.customView?.findViewById<View>(R.id.indicator)?.visibility = View.VISIBLE
        // A null tab sends the pager to page 0. The pager is looked up by id on each selection.
        activity.findViewById<ViewPager>(R.id.vp_tab).currentItem = tab?.position ?: 0
    }
}
