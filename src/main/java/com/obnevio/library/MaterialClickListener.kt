/*
 * Handles a click on one material item. In edit mode it toggles that material's selection, redraws
 * the item's row and reports the change. Outside edit mode it opens the material, but only if the
 * material has a local file.
 */
package com.obnevio.library

import android.view.View
import com.obnevio.library.bean.Material
import app.library.ui.LibraryUtils as MaterialSelector

internal class MaterialClickListener(
    private val fragment: MyLibraryFragment,
    private val material: Material,
    private val adapter: MyLibraryFragment.MaterialListAdapter,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        with(fragment) {
            with(adapter) {
                if (this@MaterialClickListener.fragment.isEditMode) {
                    MaterialSelector.toggleSelection(material)
                    // The position is fixed when the listener is built, so this redraws the row
                    // that was bound at that time.
                    notifyItemChanged(position)
                    onSelectionChanged()
                } else if (material.hasLocalFile) {
                    material.openMaterial()
                }
            }
        }
    }
}
