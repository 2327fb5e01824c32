/*
 * Stores the first material of a result list on the fragment and on its tidy-up view model, then
 * branches on the MIME type.
 */
package com.obnevio.everheadset.ui.fragment

import com.obnevio.library.bean.Material

class MaterialListHandler(private val fragment: SoldeLioTranslateFragment) : (ArrayList<Material>) -> Unit {

    override fun invoke(realMaterialList: ArrayList<Material>) {
        fragment.material = realMaterialList.first()
        fragment.tidyupViewModel.material = fragment.material
        // Only audio/wav opens the transfer dialog; any other type saves a note from the
        // material's path, which may be null.
        when (fragment.material.mime) {
            "audio/wav" -> {
                fragment.showBackgroundTransferDialog()
            }
            else -> {
                fragment.saveNote(fragment.material.getPathInfo()?.path)
            }
        }
    }
}
