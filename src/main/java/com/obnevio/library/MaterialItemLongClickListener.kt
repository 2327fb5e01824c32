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
     * Enters selection through this item only when not already selecting, and then consumes the
     * press so the following click does not toggle it back. In select mode the click toggles it.
     */
    override fun onLongClick(view: View): Boolean {
        if (!adapter.fragment.selectMode) {
            adapter.fragment.updateMaterialList()
            MaterialSelection.toggleSelection(material)
            adapter.notifyItemChanged(position)
            adapter.fragment.refreshLibraryList()
            return true
        }
        return false
    }

}
