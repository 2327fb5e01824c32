/*
 * Serves a fixed list of fragments to a ViewPager, one page per fragment, and only the current
 * page is resumed.
 */
package com.obnevio.mine.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class ChooseBackgroundPagerAdapter(
    fm: FragmentManager,
    list: List<Fragment>
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val fragments = list

    override fun getCount() = fragments.size

    override fun getItem(position: Int) = fragments[position]
}
