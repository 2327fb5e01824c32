/*
 * DSL holder for tab setup. It holds a ViewPager, a TabLayout and an ordered list of TabInfo
 * entries built through addTab.
 */
package com.obnevio.everscan.ui

import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

class ScanTabsConfig {

  lateinit var viewPager: ViewPager

  lateinit var tabLayout: TabLayout

  val tabs = arrayListOf<TabInfo>()

  /**
   * This adds a tab info DSL class to the list
   */
  fun addTab(info: TabInfo.() -> Unit) = info.let {
    // Builds a TabInfo, applies the caller's block, appends the result and returns it, so tabs
    // keep the order of the calls.
    TabInfo().apply(it).let { ti ->
      tabs.add(ti)
      ti
    }
  }

  class TabInfo {
    lateinit var title: String
    lateinit var fragment: Fragment
    /**
     * Stays -1 unless the block sets it. Reading title or fragment before they are assigned
     * throws.
     */
    @DrawableRes
    var iconRes: Int = -1
  }
}
