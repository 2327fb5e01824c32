/*
 * A callback that ignores its Int argument and asks the fragment to download its material, passing
 * the material's list position when an adapter exists.
 */
package com.obnevio.library

import com.obnevio.library.bean.Material

private class DownloadMaterialAction(private val fragment: MyLibraryFragment, private val material: Material) : (Int?) -> Unit {
    override fun invoke(integer: Int?) {
        val materialAdapter = fragment.materialAdapter
        // With no adapter, the position is null; otherwise the result of indexOfMaterialId is
        // passed on unchanged.
        if (materialAdapter == null) {
            fragment.downloadMaterial(material, null)
        } else {
            val i = materialAdapter.indexOfMaterialId(material.materialId)
            fragment.downloadMaterial(material, i)
        }
    }
}
