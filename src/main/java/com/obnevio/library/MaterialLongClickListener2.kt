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
     * Acts only outside selection mode: it enters selection, toggles this item, redraws its row
     * and consumes the press, so the following click does not toggle it back. In selection mode
     * the click toggles it.
     */
    override fun onLongClick(v: View): Boolean {
        if (!fragment.isSelectionMode) {
            fragment.refreshLibrary()
            LibraryUtils.toggleSelection(material)
            adapter.notifyItemChanged(position)
            fragment.onSelectionChanged()
            return true
        }
        return false
    }
}
