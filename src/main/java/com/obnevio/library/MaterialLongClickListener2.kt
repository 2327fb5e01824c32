package com.obnevio.library

import android.view.View
import com.obnevio.library.bean.Material
import app.library.ui.LibraryUtils

class MaterialLongClickListener2(
    private val fragment: MyLibraryFragment,
    private val material: Material,
    private val adapter: MyLibraryFragment.MaterialListAdapter,
    private val position: Int
) : View.OnLongClickListener {

    /**
     * Acts only outside selection mode: it enters selection, toggles this item and redraws its
     * row. Returning false leaves the long click unconsumed.
     */
    override fun onLongClick(v: View): Boolean {
        if (!fragment.isSelectionMode) {
            fragment.refreshLibrary()
            LibraryUtils.toggleSelection(material)
            adapter.notifyItemChanged(position)
            fragment.reloadMaterials2()
        }
        return false
    }
}
