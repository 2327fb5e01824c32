/*
 * Long-pressing a material outside edit mode refreshes the library, toggles the material's
 * selection, redraws its row and reports the selection change. In edit mode the long press does
 * nothing.
 */
package com.obnevio.library

import android.view.View
import com.obnevio.library.bean.Material
import app.library.ui.LibraryUtils

class MaterialLongClickListener(
    val fragment: MyLibraryFragment,
    val material: Material,
    val adapter: MyLibraryFragment.MaterialListAdapter,
    val position: Int
) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        if (!MyLibraryFragment.isInEditMode(fragment)) {
            MyLibraryFragment.refreshLibrary(fragment)
            LibraryUtils.toggleSelection(material)
            adapter.notifyItemChanged(position)
            MyLibraryFragment.onSelectionChanged(fragment)
        }
        // Returns false, which leaves the long press unconsumed.
        return false
    }
}
