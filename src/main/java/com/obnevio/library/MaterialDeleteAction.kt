/*
 * Callback that ignores its Int argument and asks the fragment to download the material at its
 * list position.
 */
package com.obnevio.library

import com.obnevio.library.bean.Material

internal class MaterialDeleteAction(
    private val fragment: MyLibraryFragment,
    private val material: Material,
    private val position: Int
) : (Int?) -> Unit {

    override fun invoke(value: Int?) {
        fragment.downloadMaterial(material, position)
    }
}
