/*
 * Backs a two-page pager: position 0 creates an EverHubFragment and every other position creates
 * an EverHubCollegeFragment. The state-saving base class can drop and restore these fragments as
 * pages scroll.
 */
package com.obnevio.discoveryinxiang.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.obnevio.discoveryinxiang.EverHubCollegeFragment
import com.obnevio.discoveryinxiang.EverHubFragment

class HubViewPagerAdapter(fm: FragmentManager, behavior: Int) :
    FragmentStatePagerAdapter(fm, behavior) {

    override fun getItem(position: Int): Fragment {
        return when(position){
            0 ->EverHubFragment()
            else -> EverHubCollegeFragment()
        }
    }

    override fun getCount(): Int {
        return 2
    }
}
