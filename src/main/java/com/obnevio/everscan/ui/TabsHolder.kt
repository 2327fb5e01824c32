/*
 * Builds an ordered tab list through addTab and holds the pager and tab layout, which must be
 * assigned before they are read.
 */
package com.obnevio.everscan.ui

import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

class TabsHolder {

  class Tab {
    lateinit var title: String
    @DrawableRes
    var iconRes: Int = -1
    lateinit var fragment: Fragment
  }

  val tabs = arrayListOf<Tab>()
  lateinit var viewPager: ViewPager
  lateinit var tabLayout: TabLayout

  fun addTab(block: Tab.() -> Unit): Tab {
    val tab = Tab()
    // The block must set the lateinit title and fragment.
    block.invoke(tab)
    tabs.add(tab)
    return tab
  }

}
