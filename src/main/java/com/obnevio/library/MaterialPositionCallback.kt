/*
 * Ignores its Int? argument and has the fragment refresh the captured material at its captured
 * list position.
 */
package com.obnevio.library

import com.obnevio.library.bean.Material

internal class MaterialPositionCallback(
    private val fragment: MyLibraryFragment,
    private val material: Material,
    private val position: Int
) : (Int?) -> Unit {

    override fun invoke(type: Int?) {
        fragment.onMaterialUpdated(material, position)
    }
}
