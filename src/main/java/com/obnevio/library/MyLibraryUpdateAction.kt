/*
 * Callback that ignores its Int argument, reloads the fragment's materials, then loads this
 * material.
 */
package com.obnevio.library

import com.obnevio.library.bean.Material

internal class MyLibraryUpdateAction(
    private val fragment: MyLibraryFragment,
    private val material: Material
) : (Int?) -> Unit {

    override fun invoke(integer: Int?) {
        fragment.reloadMaterials()
        fragment.loadMaterial(material)
    }
}
