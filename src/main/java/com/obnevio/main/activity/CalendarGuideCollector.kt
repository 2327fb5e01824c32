/*
 * A flow collector that acts only on true values. It finds the home header view inside the
 * activity's home fragment and shows its guide through that fragment's child FragmentManager. A
 * false value, a missing home fragment, or a fragment without a view or header does nothing.
 */
package com.obnevio.main.activity

import androidx.fragment.app.FragmentManager
import com.obnevio.R
import com.obnevio.home.fragment.HomeFragment
import com.obnevio.home.view.HomeHeaderViewV2
import kotlinx.coroutines.flow.FlowCollector

class CalendarGuideCollector(private val activity: MainActivity) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        activity.homeFragment?.let { homeFragment: HomeFragment ->
            if (true == value) {
                homeFragment.view?.findViewById<HomeHeaderViewV2>(R.id.homeHeaderView)?.apply {
                    val manager: FragmentManager = homeFragment.childFragmentManager
                    showHomeGuide(manager)
                }
            }
        }
    }
}
