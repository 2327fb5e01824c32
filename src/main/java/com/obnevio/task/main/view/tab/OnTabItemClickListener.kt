/*
 * Lets the tab bar's owner allow or veto a tab switch that a click started.
 */
package com.obnevio.task.main.view.tab

import com.obnevio.task.main.MainTabType

interface OnTabItemClickListener {
    fun canSelectTab(mainTabType: MainTabType): Boolean
}
