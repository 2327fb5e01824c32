package com.obnevio.library

import android.view.View
import com.obnevio.library.bean.Material
import com.obnevio.library.materials.MaterialSelection

class MaterialItemLongClickListener(
        private val adapter: LibraryListFragment.MaterialListAdapter,
        private val material: Material,
        private val position: Int
) : View.OnLongClickListener {

    /**
     * Enters selection through this item only when not already selecting. It returns false so the
     * press is not consumed.
     */
    override fun onLongClick(view: View): Boolean {
        if (!adapter.fragment.selectMode) {
            adapter.fragment.updateMaterialList()
            MaterialSelection.toggleSelection(material)
            adapter.notifyItemChanged(position)
            adapter.fragment.refreshLibraryList()
        }
        return false
    }

}
