/*
 * Handles a tap on a list item. In select mode it toggles the item's selection and redraws that
 * row and the list. Otherwise it opens the material, but only if it has a local file.
 */
package com.obnevio.library

import android.view.View
import com.obnevio.library.bean.Material
import com.obnevio.library.materials.MaterialSelection

class MaterialItemClickListener(
        private val adapter: LibraryListFragment.MaterialListAdapter,
        private val material: Material,
        private val position: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        if (adapter.fragment.selectMode) {
            MaterialSelection.toggleSelection(material)
            adapter.notifyItemChanged(position)
            adapter.fragment.refreshLibraryList()
        } else if (material.hasLocalFile) {
            adapter.fragment.openMaterial(material)
        }
    }

}
