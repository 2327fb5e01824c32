/*
 * Passes the position of each newly selected tab to the dialog fragment's selectTab; reselecting
 * or leaving a tab does nothing.
 */
package com.obnevio.task.ai.core.fragment

import com.google.android.material.tabs.TabLayout

internal class AiTabSelectedListener(private val fragment: TaskAIDialogFragment) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {
        fragment.selectTab(tab.position)
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
    }

}
