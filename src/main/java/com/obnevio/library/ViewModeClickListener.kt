/*
 * Switches the library list between list and grid display from the header's switch button. It then
 * scrolls to the top, saves the view type and updates the switch icon to match.
 */
package com.obnevio.library

import android.view.View
import com.obnevio.library.materials.MaterialSelection
import com.obnevio.library.materials.ViewType

class ViewModeClickListener(
        private val adapter: LibraryListFragment.MaterialListAdapter,
        private val holder: LibraryListFragment.HeaderHolder
) :
        View.OnClickListener {

    override fun onClick(view: View) {
        // The current mode is read from listHelper while the new one is written to selectionState,
        // and the save and icon calls below read listHelper again.
        when (adapter.fragment.listHelper) {
            // 此时需要切换到网格模式
            ViewType.LIST -> {
                adapter.fragment.selectionState = ViewType.GRID
                adapter.updateGridLayout()
            }
            // 此时需要切换到列表模式
            ViewType.GRID -> {
                adapter.fragment.selectionState = ViewType.LIST
                // Grid mode gets its layout from the adapter's updateGridLayout, while list mode
                // swaps in the fragment's linear layout manager and redraws every item.
                adapter.fragment.recyclerView?.layoutManager = adapter.fragment.linearLayoutManager
                adapter.fragment.materialAdapter?.notifyDataSetChanged()
            }
        }
        adapter.fragment.recyclerView?.scrollToPosition(0)
        ViewType.saveViewType(adapter.fragment.GA_NAME, adapter.fragment.adapterHelper, adapter.fragment.listHelper)
        holder.switchView.setImageResource(MaterialSelection.getSwitchIcon(adapter.fragment.listHelper))
    }

}
