/*
 * Click handler for a material row that either toggles the row's selection in selection mode or
 * opens the material when a local copy exists.
 */
package com.obnevio.library

import android.view.View
import com.obnevio.library.bean.Material
import app.library.ui.LibraryUtils

class MaterialDownloadClickListener(
        private val fragment: MyLibraryFragment,
        private val material: Material,
        private val adapter: MyLibraryFragment.MaterialListAdapter,
        private val position: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        // In selection mode a click only toggles the material and refreshes its row and the
        // selection state, and nothing is opened.
        if (MyLibraryFragment.isSelectionMode(fragment)) {
            LibraryUtils.toggleSelection(material)
            adapter.notifyItemChanged(position)
            MyLibraryFragment.updateSelectionState(fragment)
            return
        }

        // Without a local file, the click does nothing.
        if (material.hasLocalFile) {
            MyLibraryFragment.openMaterial(fragment, material)
        }
    }
}
