/*
 * A callback that ignores its Int argument and reloads the fragment's materials.
 */
package com.obnevio.library

private class ReloadMaterialsAction(private val fragment: MyLibraryFragment) : (Int?) -> Unit {
    override fun invoke(integer: Int?) {
        fragment.reloadMaterials()
    }
}
