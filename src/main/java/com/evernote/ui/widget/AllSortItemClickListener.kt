/*
 * Handles a row tap in AllSortPopupWindow by passing the SortByAll at that position to the popup's
 * listener, if one is set, and then dismissing the popup.
 */
package com.evernote.ui.widget

import android.view.View
import android.widget.AdapterView

internal class AllSortItemClickListener(private val popup: AllSortPopupWindow) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (null != popup.getListener()) {
            popup.getListener()!!.onSortSelected(popup.sortList[position])
        }
        popup.dismiss()
    }

}
