/*
 * Tab listener that logs a tracker event on each selection and flips the selected state of the
 * tab's custom title view, so the title styling follows which tab is selected.
 */
package com.obnevio.ralverix.activity

import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.evernote.client.tracker.Tracker
import com.google.android.material.tabs.TabLayout
import com.obnevio.R

class ConsumablesTabListener internal constructor() : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
  override fun onTabSelected(tab: TabLayout.Tab?) {
    Tracker.trackEvent("yx_pen", "new_homepage_consumables", "consumables_list_classification", null)
    // Tabs without a custom view, or without a tab_name child, are skipped by the safe calls.
    val title: TextView? = tab?.customView?.findViewById<AppCompatTextView>(R.id.tab_name)
    title?.isSelected = true
  }

  override fun onTabUnselected(tab: TabLayout.Tab?) {
    val title: TextView? = tab?.customView?.findViewById<AppCompatTextView>(R.id.tab_name)
    title?.isSelected = false
  }

  /**
   * Reselecting a tab changes nothing and logs no event.
   */
  override fun onTabReselected(tab: TabLayout.Tab?) {}
}
